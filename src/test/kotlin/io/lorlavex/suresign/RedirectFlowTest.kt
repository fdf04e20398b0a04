/*
 * The suresign finish: consent call, redirect screen, success outcome once the arc's 5 s have run.
 */
package io.lorlavex.suresign

import android.app.Activity
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RedirectFlowTest : FlowTest() {

    @Test
    fun consentShowsRedirectScreenAndAfterTheArcReportsSuccess() {
        // The only element is a text field given the value "Asha", and mobile checks are off. This
        // brings the flow straight to submission.
        launch(session("verify_mobile" to false, "elements" to listOf(element("name_1", "text", "value" to "Asha"))))
        confirmSubmission()
        waitSteppingClock { compose.onAllNodesWithText("Finishing your signing").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(backend.completed) // suresign-consent was accepted
        // Measured from when the redirect screen appeared: 4.9 s is still before the 5 s arc ends,
        // so no outcome yet. The next 0.2 s, 5.1 s in total, passes it.
        compose.mainClock.advanceTimeBy(4_900)
        assertTrue(outcomes.isEmpty())
        compose.mainClock.advanceTimeBy(200)
        waitForOutcome()
        assertEquals(listOf("success:success:client_7f3a91c2:signer_5d81e0b7"), outcomes)
        // The success outcome also finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }
}
