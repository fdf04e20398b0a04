/*
 * Shared setup of the flow tests: the backend replacement holding a session, the SDK pointed at it
 * through its base-URL setting, ESignActivity launched the way a host launches it, and the
 * callback's outcomes recorded in order.
 */
package io.lorlavex.suresign

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.stubs.StubBackend
import io.lorlavex.suresign.ui.ESignActivity
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
abstract class FlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var backend: StubBackend
    protected lateinit var scenario: ActivityScenario<ESignActivity>

    /** Outcomes the host callback received, as "success:status:client:signer", "failure:code:message" or "cancelled". */
    protected val outcomes = mutableListOf<String>()
    protected val callback = object : ESignCallback {
        override fun onSuccess(result: ESignResult) {
            outcomes += "success:${result.status}:${result.clientId}:${result.signerId}"
        }
        override fun onFailure(error: ESignError) {
            outcomes += "failure:${error.code}:${error.message}"
        }
        override fun onCancelled() {
            outcomes += "cancelled"
        }
    }

    /** The shipped demo session with the given top-level keys replaced. */
    protected fun session(vararg changes: Pair<String, Any?>): String {
        val json = JsonParser.parseString(File("stubs/host/session.json").readText()).asJsonObject
        changes.forEach { (key, value) -> json.add(key, Gson().toJsonTree(value)) }
        return json.toString()
    }

    /** One element of a session's "elements" list. */
    protected fun element(id: String, type: String, vararg extra: Pair<String, Any?>): Map<String, Any?> =
        mapOf("field_id" to id, "x" to 72, "y" to 600, "page" to 1, "type" to type, "width" to 200,
            "height" to 40, "font_size" to 12, "value" to null) + extra

    /** Starts the backend with [sessionJson], launches the flow through the builder with [token] and [hostCallback]. */
    protected fun launch(sessionJson: String, token: String = TOKEN, hostCallback: ESignCallback = callback): ActivityScenario<ESignActivity> {
        backend = StubBackend(sessionJson, TOKEN)
        System.setProperty(BASE_URL_PROPERTY, backend.start())
        LorlaVexESign.Builder(app).setToken(token).setCallback(hostCallback).launch()
        scenario = ActivityScenario.launchActivityForResult(shadowOf(app).nextStartedActivity)
        return scenario
    }

    /**
     * Waits until [condition] holds, running the main looper meanwhile: the replies of the backend
     * arrive on OkHttp's threads and reach the view model through the main looper, which
     * Robolectric runs only when asked.
     */
    protected fun waitUntil(condition: () -> Boolean) = compose.waitUntil(TIMEOUT_MS) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /** Waits, through network round trips, until a node shows [text]. */
    protected fun waitForText(text: String) = waitUntil {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the node showing [text] once it is enabled: buttons are off while a request runs. */
    protected fun clickWhenEnabled(text: String) {
        val node = hasText(text) and isEnabled()
        waitUntil { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(node).performClick()
    }

    /** Waits until the callback received an outcome. */
    protected fun waitForOutcome() = waitUntil { outcomes.isNotEmpty() }

    @After
    fun stopBackend() {
        if (::scenario.isInitialized) scenario.close()
        if (::backend.isInitialized) backend.shutdown()
        System.clearProperty(BASE_URL_PROPERTY)
    }

    /**
     * The intent the flow started for a result that [matches]. Robolectric's records are app-wide,
     * so the scenario's own start of ESignActivity and any other start are skipped.
     */
    protected fun startedForResult(matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitUntil {
            scenario.onActivity { activity ->
                found = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.firstOrNull(matches)
            }
            found != null
        }
        return found!!
    }

    /** Confirms the final submission that the elements screen offers at once when no field needs input. */
    protected fun confirmSubmission() {
        waitForText("Submit the document?")
        compose.onNode(hasText("Submit") and hasAnyAncestor(isDialog())).performClick()
    }

    /** [waitUntil] with the Compose clock stepped by hand, for screens whose animations never settle. */
    protected fun waitSteppingClock(condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        waitUntil { compose.mainClock.advanceTimeByFrame(); condition() }
    }

    companion object {
        const val TOKEN = "test-token"
        const val BASE_URL_PROPERTY = "io.lorlavex.suresign.BASE_URL"
        const val TIMEOUT_MS = 10_000L
    }
}
