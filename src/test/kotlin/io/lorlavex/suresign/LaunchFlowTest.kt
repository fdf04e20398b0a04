/*
 * The flow's frame through the builder, the contract and the real ESignActivity: host launch,
 * the contract's round trip, the session check and cancel.
 */
package io.lorlavex.suresign

import android.app.Activity
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.lorlavex.suresign.data.models.ESignError
import io.lorlavex.suresign.data.models.ESignResult
import io.lorlavex.suresign.stubs.StubBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Covers the flow as a host sees it: the builder's checks and extras, a refused token, a host that
 * relaunches from onFailure, back then Leave with cache cleanup, and how ESignContract turns each
 * activity result into an outcome. Each test starts its own backend replacement and reads the
 * result either from the recording callback or from the scenario's result code and data.
 */
class LaunchFlowTest : FlowTest() {

    @Test
    fun builderStartsTheFlowWithTokenAndEnvironmentAndRefusesIncompleteSettings() {
        // A blank token and a missing callback are each refused with IllegalArgumentException,
        // before any activity is started.
        assertThrows(IllegalArgumentException::class.java) {
            LorlaVexESign.Builder(app).setToken("  ").setCallback(callback).launch()
        }
        assertThrows(IllegalArgumentException::class.java) {
            LorlaVexESign.Builder(app).setToken(TOKEN).launch()
        }
        launch(session()).onActivity {
            // The builder puts the token and the environment on the intent; SANDBOX is what it
            // sets when no environment is chosen.
            assertEquals(TOKEN, it.intent.getStringExtra("io.lorlavex.suresign.EXTRA_TOKEN"))
            assertEquals("SANDBOX", it.intent.getStringExtra("io.lorlavex.suresign.EXTRA_ENVIRONMENT"))
        }
        // The session asks for the mobile OTP first, so the flow opens that step.
        waitForText("+91 9876543210")
    }

    @Test
    fun refusedTokenEndsInOneSessionInvalidFailure() {
        // launch always starts the backend with TOKEN, so any other token is refused by the
        // session check.
        launch(session(), token = "stolen-token")
        waitForOutcome()
        assertEquals(listOf("failure:session_invalid:Your signing session is invalid or has expired."), outcomes)
        // A failure finishes with RESULT_FIRST_USER, unlike the RESULT_CANCELED of a cancel.
        assertEquals(Activity.RESULT_FIRST_USER, scenario.result.resultCode)
        // The callback was cleared with the outcome, so a later delivery reaches nobody.
        LorlaVexESign.deliverFailure(ESignError("late", "late"))
        assertEquals(1, outcomes.size)
    }

    @Test
    fun sessionTheHostRelaunchesFromOnFailureReceivesItsOwnOutcome() {
        // Records through the shared callback and, on failure only, starts a new flow from inside
        // the callback.
        val retrying = object : ESignCallback by callback {
            override fun onFailure(error: ESignError) {
                callback.onFailure(error)
                LorlaVexESign.Builder(app).setToken(TOKEN).setCallback(callback).launch()
            }
        }
        launch(session(), token = "stolen-token", hostCallback = retrying)
        waitForOutcome()
        scenario.close()
        // The shadow's start records are app-wide, so the relaunch is picked out by its token.
        val retry = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.getStringExtra("io.lorlavex.suresign.EXTRA_TOKEN") == TOKEN }
        scenario = ActivityScenario.launchActivityForResult(retry)
        waitForText("+91 9876543210")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Leave").performClick()
        // The relaunched session still reaches the callback, so clearing the first session's
        // callback did not remove the new one.
        waitUntil { outcomes.size == 2 }
        assertEquals("cancelled", outcomes[1])
    }

    @Test
    fun backThenLeaveCancelsOnceAndRemovesCachedFiles() {
        launch(session())
        waitForText("+91 9876543210")
        // Only the esign_ file is expected to be removed; the host's own cache file must survive
        // the cancel.
        val cached = File(app.cacheDir, "esign_photo_1.jpg").apply { writeText("photo") }
        val other = File(app.cacheDir, "host_file.txt").apply { writeText("host") }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Leave").performClick()
        waitForOutcome()
        assertEquals(listOf("cancelled"), outcomes)
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
        // Robolectric leaves a finished activity to the test to destroy.
        scenario.close()
        assertFalse(cached.exists())
        assertTrue(other.exists())
    }

    @Test
    fun contractTurnsTheActivityResultsIntoOutcomes() {
        val contract = ESignContract()
        val noFields = session("verify_mobile" to false, "elements" to listOf(element("n", "text", "value" to "Asha")))
        val earlier = mutableListOf<StubBackend>()
        // Each run shuts down the previous run's backend only when it starts; the last one is left
        // to stopBackend.
        fun outcome(sessionJson: String, token: String, drive: () -> Unit): ESignOutcome {
            earlier.forEach { it.shutdown() }
            backend = StubBackend(sessionJson, TOKEN).also { earlier.clear() }
            System.setProperty(BASE_URL_PROPERTY, backend.start())
            scenario = ActivityScenario.launchActivityForResult(contract.createIntent(app, ESignLaunchRequest(token)))
            drive()
            var finishing = false
            // The result is read only once the activity is finishing, since the scenario has no
            // result before that.
            waitUntil { scenario.onActivity { finishing = it.isFinishing }; finishing }
            earlier += backend
            return contract.parseResult(scenario.result.resultCode, scenario.result.resultData).also { scenario.close() }
        }

        assertEquals(
            ESignOutcome.Failure(ESignError("session_invalid", "Your signing session is invalid or has expired.")),
            outcome(session(), "stolen-token") {},
        )
        assertEquals(ESignOutcome.Cancelled, outcome(session(), TOKEN) {
            waitForText("+91 9876543210")
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Leave").performClick()
        })
        assertEquals(ESignOutcome.Success(ESignResult("success", "client_7f3a91c2", "signer_5d81e0b7")),
            outcome(noFields, TOKEN) {
                confirmSubmission()
                // The finishing screen's animation never settles, so the clock is stepped by hand
                // until it shows and then moved forward for the screen to finish.
                waitSteppingClock { compose.onAllNodesWithText("Finishing your signing").fetchSemanticsNodes().isNotEmpty() }
                compose.mainClock.advanceTimeBy(5_100)
            })
    }
}
