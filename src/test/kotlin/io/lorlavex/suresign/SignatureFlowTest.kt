/*
 * Signature capture, through the real ESignActivity against the backend replacement: the
 * session's only runtime field is a wet signature, so the uploaded signature completes it and the
 * flow submits draw-on-pdf at once.
 */
package io.lorlavex.suresign

import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import io.lorlavex.suresign.ui.views.SignatureView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureFlowTest : FlowTest() {

    private fun openSignatureScreen() {
        launch(session("verify_mobile" to false,
            "elements" to listOf(element("sig_1", "signature", "allow_wet_signature" to true))))
        // The button is disabled while the document downloads.
        clickWhenEnabled("Add signature")
        waitForText("Upload signature")
    }

    /** Confirms the upload and returns the PNG bytes of the asset draw-on-pdf received for sig_1. */
    private fun confirmAndGetSubmittedPng(): ByteArray {
        compose.onNodeWithText("Upload signature").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitUntil { backend.drawnFields != null }
        val field = backend.drawnFields!!["sig_1"] as Map<*, *>
        assertEquals("signature", field["type"])
        val bytes = backend.assets.getValue(field["value"] as String).bytes
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), bytes.copyOf(4))
        return bytes
    }

    private fun View.findSignatureView(): SignatureView? = this as? SignatureView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findSignatureView() } }

    @Test
    fun drawnStrokesAreUploadedAsPngAndSubmittedAsTheFieldValue() {
        openSignatureScreen()
        // Nothing drawn: the inline error shows and nothing is uploaded.
        compose.onNodeWithText("Upload signature").performClick()
        waitForText("Please draw your signature first.")
        assertTrue(backend.assets.isEmpty())

        scenario.onActivity { activity ->
            val view = activity.window.decorView.findSignatureView()!!
            assertTrue(view.width > 0 && view.height > 0)
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 100f)
                .forEach { (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 30f, 0)) }
            assertTrue(!view.isEmpty())
        }
        val png = confirmAndGetSubmittedPng()
        // The stroke is in the uploaded image: some pixel is dark.
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertTrue((0 until image.width).any { x -> image.getPixel(x, 30) and 0xFF < 128 })
    }

    @Test
    fun resizeThatBlanksTheDrawingLeavesTheViewEmpty() {
        val view = SignatureView(app)
        view.layout(0, 0, 300, 120)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 30f, 0)) }
        assertFalse(view.isEmpty())
        // The soft keyboard shrinks the pad: the bitmap is replaced with a blank one.
        view.layout(0, 0, 300, 60)
        assertTrue(view.isEmpty())
        assertNull(view.getSignatureBitmap())
    }

    @Test
    fun typedNameIsUploadedAsPngAndSubmittedAsTheFieldValue() {
        openSignatureScreen()
        compose.onNodeWithText("Type").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Asha Raman")
        val png = confirmAndGetSubmittedPng()
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertTrue(image.width > image.height)
        assertTrue((0 until image.width).any { x -> image.getPixel(x, image.height / 2) and 0xFF < 128 })
    }
}
