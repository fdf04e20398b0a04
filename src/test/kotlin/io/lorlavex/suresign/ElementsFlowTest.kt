/*
 * Field entry through the real ESignActivity: the required check, the values draw-on-pdf
 * receives, and an image field's gallery pick, upload and final confirmation.
 */
package io.lorlavex.suresign

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Drives field entry through the real activity against the backend replacement: one test steps
 * through a required text field and a number field, the other picks an image from the gallery,
 * uploads it and submits. Both sessions set verify_mobile to false, so the flow opens on the
 * fields rather than the mobile OTP step, and each test ends by checking what the backend recorded
 * once the session completed.
 */
class ElementsFlowTest : FlowTest() {

    @Test
    fun requiredFieldIsCheckedAndBothValuesAreDrawnWithTheNumberAsNumber() {
        // Only t1 is required, so pressing Next while it is empty has to keep the flow on field 1.
        launch(session(
            "verify_mobile" to false,
            "elements" to listOf(element("t1", "text", "required" to true), element("n1", "number")),
        ))
        waitForText("Field 1 of 2")
        clickWhenEnabled("Next")
        // The error shows and the counter still reads field 1, so Next did not move on.
        compose.onNodeWithText("Text is required").assertExists()
        compose.onNodeWithText("Field 1 of 2").assertExists()

        compose.onNodeWithText("Text").performTextInput("Asha Raman")
        clickWhenEnabled("Next")
        waitForText("Field 2 of 2")
        compose.onNodeWithText("Number").performTextInput("42")
        clickWhenEnabled("Submit")

        // sign_type suresign: after draw-on-pdf the flow calls the consent, which completes the session.
        waitUntil { backend.completed }
        // The number typed as the text "42" reaches draw-on-pdf as the number 42.0, not as a
        // string.
        assertEquals(
            mapOf("t1" to mapOf("type" to "text", "value" to "Asha Raman"),
                "n1" to mapOf("type" to "number", "value" to 42.0)),
            backend.drawnFields,
        )
    }

    @Test
    fun galleryImageIsUploadedAfterConfirmationAndSubmittedAsItsAsset() {
        launch(session("verify_mobile" to false, "elements" to listOf(element("img", "image", "required" to true))))
        waitForText("Choose from gallery")
        clickWhenEnabled("Choose from gallery")

        // The shadow content resolver serves these four bytes for the URI, so the uploaded asset
        // can be compared byte for byte.
        val picture = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val uri = Uri.parse("content://gallery/picked.png")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        // The picker's launch is found among the recorded starts and answered with the URI, as a
        // gallery app would answer it.
        val started = startedForResult { it.action == Intent.ACTION_GET_CONTENT }
        scenario.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri)) }
        compose.onNodeWithText("Upload").performClick()
        // The bar's button is enabled again once the upload has finished.
        clickWhenEnabled("Continue")
        // single() also fails the test unless exactly one asset was uploaded.
        val (assetId, asset) = backend.assets.entries.single()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), asset.bytes)
        clickWhenEnabled("Submit")
        waitUntil { backend.completed }
        // The submitted value is the asset id the upload returned, not the picked file's path.
        assertEquals(mapOf("img" to mapOf("type" to "image", "value" to assetId)), backend.drawnFields)
    }
}
