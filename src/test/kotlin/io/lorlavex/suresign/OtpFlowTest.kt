/*
 * The SMS OTP and email OTP steps, through ESignActivity against the backend replacement.
 */
package io.lorlavex.suresign

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test expects only the phone number or email address on screen to mark its step. When that
 * text goes away, the step is over.
 */
class OtpFlowTest : FlowTest() {

    /**
     * onNode needs exactly one node with a set-text action, so this works only while the code
     * field is the single editable field on screen. The click waits until "Verify code" is
     * enabled.
     */
    private fun enter(code: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        clickWhenEnabled("Verify code")
    }

    /**
     * Substring matching also counts any longer label that contains the text, so the step counts
     * as gone only when no such label is left.
     */
    private fun waitUntilGone(text: String) = waitUntil {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun smsCodeIsSentOnOpenResentRefusedWhenStaleAndAcceptedWhenCurrent() {
        launch(session("verify_mobile" to true, "verify_email" to false))
        waitForText("+91 9876543210")
        // The first code is sent as soon as the step opens, with no click; the test reads it back
        // from the backend.
        waitUntil { backend.lastSmsOtp != null }
        val first = backend.lastSmsOtp!!
        clickWhenEnabled("Resend code")
        waitUntil { backend.lastSmsOtp != first }
        // The re-sent code replaced the first one, so the first is now wrong.
        enter(first)
        waitForText("Incorrect OTP. Please try again.")
        // The step stays on the number after a wrong code instead of ending the flow.
        compose.onNodeWithText("+91 9876543210", substring = true).assertExists()

        enter(backend.lastSmsOtp!!)
        // No outcome is reported once the step is left, so the flow has moved on rather than
        // finished.
        waitUntilGone("+91 9876543210")
        assertTrue(outcomes.isEmpty())
    }

    @Test
    fun emailStepFollowsSmsStepAndSendsItsOwnCode() {
        launch(session("verify_mobile" to true, "verify_email" to true))
        waitUntil { backend.lastSmsOtp != null }
        enter(backend.lastSmsOtp!!)
        // The email step appears only after the SMS code is accepted.
        waitForText("asha.raman@example.com")
        waitUntil { backend.lastEmailOtp != null }
        enter(backend.lastEmailOtp!!)
        waitUntilGone("asha.raman@example.com")
        assertEquals(emptyList<String>(), outcomes)
    }
}
