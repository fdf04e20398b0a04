/*
 * The aadhaar finish (auth mode, eMudhra stand-in, nsdl response, status polling, outcome) and
 * the pending status (retry screen, back to auth selection, the retry limit).
 */
package io.lorlavex.suresign

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.compose.ui.test.onAllNodesWithText
import com.emudhra.emudhraesignaar.views.VerifyASPReqAndSign
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AadhaarFlowTest : FlowTest() {

    private fun aadhaar(vararg changes: Pair<String, Any?>) = session(
        "sign_type" to "aadhaar", "verify_mobile" to false,
        "elements" to listOf(element("name_1", "text", "value" to "Asha")), *changes,
    )

    /** Picks the OTP mode and returns the intent ESignActivity started the signer with. */
    private fun chooseOtp(): Intent {
        waitForText("Aadhaar OTP")
        clickWhenEnabled("Aadhaar OTP")
        val started = startedForResult { it.component?.className == VerifyASPReqAndSign::class.java.name }
        assertEquals(backend.currentTxnRef, started.getStringExtra("txnRef"))
        return started
    }

    /** Runs the stand-in signer on [started], taps [button] and hands its result back. */
    private fun signerAnswers(started: Intent, button: String) =
        Robolectric.buildActivity(VerifyASPReqAndSign::class.java, started).use { signer ->
            val standIn = signer.setup().get()
            standIn.window.decorView.findViewWithTag<Button>(button).performClick()
            handBack(started, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
        }

    private fun handBack(started: Intent, code: Int, data: Intent?) =
        scenario.onActivity { shadowOf(it).receiveResult(started, code, data) }

    @Test
    fun signedResultIsPostedAndPolledToSuccess() {
        launch(aadhaar())
        confirmSubmission()
        signerAnswers(chooseOtp(), VerifyASPReqAndSign.SIGN)
        waitForOutcome()
        assertEquals("success", backend.lastOutcome) // nsdl-response took the signer's answer
        assertEquals(listOf("success:success:client_7f3a91c2:signer_5d81e0b7"), outcomes)
    }

    @Test
    fun finalStatusWithRedirectUrlGoesThroughTheRedirectScreen() {
        launch(aadhaar("redirect_url" to "https://host.example/done?status=success&client_id=c9&signer_id=s9"))
        confirmSubmission()
        signerAnswers(chooseOtp(), VerifyASPReqAndSign.SIGN)
        waitSteppingClock { compose.onAllNodesWithText("Finishing your signing").fetchSemanticsNodes().isNotEmpty() }
        compose.mainClock.advanceTimeBy(5_100)
        waitForOutcome()
        assertEquals(listOf("success:success:c9:s9"), outcomes)
    }

    @Test
    fun unreadableSignedResponseFailsWithoutCallingTheBackend() {
        launch(aadhaar())
        confirmSubmission()
        handBack(chooseOtp(), Activity.RESULT_OK, Intent().putExtra("status", "1").putExtra("responseXML", "%%not-xml%%"))
        waitForOutcome()
        // The view model's own message: nsdl-response was never asked (it would have refused).
        assertEquals(
            listOf("failure:esign_failed:eMudhra returned an invalid signing response. Please try again."),
            outcomes,
        )
    }

    @Test
    fun pendingOffersRetryUntilTheLimitEndsInFailure() {
        launch(aadhaar("max_retry" to 2))
        confirmSubmission()
        signerAnswers(chooseOtp(), VerifyASPReqAndSign.PENDING)
        waitForText("Signing pending") // the retry screen, with attempts left
        clickWhenEnabled("Retry")
        signerAnswers(chooseOtp(), VerifyASPReqAndSign.PENDING) // back on auth selection: the last attempt
        waitForOutcome()
        assertEquals(2, backend.retryCount)
        assertEquals(
            listOf("failure:esign_failed:Maximum retry attempts reached. Please start a new signing session."),
            outcomes,
        )
    }
}
