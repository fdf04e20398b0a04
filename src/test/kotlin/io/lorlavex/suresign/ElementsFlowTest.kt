/*
 * J7 field entry through the real ESignActivity: the required check, the values draw-on-pdf
 * receives, and an image field's gallery pick, upload and final confirmation.
 */
package io.lorlavex.suresign

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ElementsFlowTest : FlowTest() {

    @Test
    fun requiredFieldIsCheckedAndBothValuesAreDrawnWithTheNumberAsNumber() {
        launch(session(
            "verify_mobile" to false,
            "elements" to listOf(element("t1", "text", "required" to true), element("n1", "number")),
        ))
        waitForText("Field 1 of 2")
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Text is required").assertIsDisplayed()
        compose.onNodeWithText("Field 1 of 2").assertIsDisplayed()

        compose.onNodeWithText("Text").performTextInput("Asha Raman")
        compose.onNodeWithText("Next").performClick()
        waitForText("Field 2 of 2")
        compose.onNodeWithText("Number").performTextInput("42")
        compose.onNodeWithText("Submit").performClick()

        // sign_type suresign: after draw-on-pdf the flow calls the consent, which completes the session.
        waitUntil { backend.completed }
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
        compose.onNodeWithText("Choose from gallery").performClick()

        val picture = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val uri = Uri.parse("content://gallery/picked.png")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, started.action)
            shadowOf(it).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
        }
        compose.onNodeWithText("Upload").performClick()
        // The bar's button is enabled again once the upload has finished.
        waitUntil { compose.onAllNodes(hasText("Continue") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        val (assetId, asset) = backend.assets.entries.single()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), asset.bytes)

        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Submit").performClick()
        waitUntil { backend.completed }
        assertEquals(mapOf("img" to mapOf("type" to "image", "value" to assetId)), backend.drawnFields)
    }
}
