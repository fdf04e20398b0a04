/*
 * Renders the signature capture screen: a tab row, an animated panel that swaps between drawing,
 * typing, uploading and camera capture, then a loading bar and an inline error line. Every piece
 * of state comes in as a MutableState holder owned by the caller, so reading it here ties
 * recomposition to it, and writes made from child callbacks reach the owner directly. Each child
 * panel reports failure by setting inlineError and success by clearing it before doing anything
 * else. Being a composable function type, an instance must be invoked from inside a composition.
 */
package io.lorlavex.suresign.ui.compose

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.ui.views.SignatureView
import kotlin.enums.EnumEntries

/**
 * The class holds only references, so two instances built from the same holders read and write the
 * same state.
 */
internal class SignatureTabsContent(
    private val currentTab: MutableState<SignatureTab>,
    private val inlineError: MutableState<String?>,
    private val showSignatureConfirmation: MutableState<Boolean>,
    private val signatureView: SignatureView,
    private val typedSignature: MutableState<String>,
    private val pickedFilePath: MutableState<String?>,
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val previewUri: MutableState<String?>,
    private val uploadInFlight: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Enum order sets both the tab index shown by TabRow and the slide direction below, so
            // reordering SignatureTab changes both.
            val tabValues = SignatureTab.entries
            // currentTab.value is non-null and always one of entries, so indexOf never returns -1
            // here.
            TabRow(
                selectedTabIndex = tabValues.indexOf(currentTab.value),
                tabs = {
                    SignatureTabRowTabs(
                        tabValues = tabValues,
                        currentTab = currentTab,
                        inlineError = inlineError,
                        showSignatureConfirmation = showSignatureConfirmation,
                    ).invoke()
                },
            )

            // weight(1f) makes the panel take the height left after the tab row and the two bottom
            // bars, keeping those bars pinned below it.
            AnimatedContent(
                targetState = currentTab.value,
                modifier = Modifier.weight(1f),
                label = "signatureTab",
                // Slide in the direction of the tab being moved to.
                transitionSpec = {
                    if (targetState.ordinal > initialState.ordinal) {
                        // Moving to a higher ordinal, the new panel enters from the right and the
                        // old one leaves to the left, both fading over 300 ms; on a 300 px wide
                        // panel the entering content starts 100 px to the right.
                        slideInHorizontally(
                            animationSpec = tween(300),
                            initialOffsetX = { it / 3 },
                        ) + fadeIn(animationSpec = tween(300)) togetherWith
                            slideOutHorizontally(
                                animationSpec = tween(300),
                                targetOffsetX = { -it / 3 },
                            ) + fadeOut(animationSpec = tween(300))
                    } else {
                        // Moving to a lower ordinal mirrors this: the new panel enters from the
                        // left and the old one leaves to the right.
                        slideInHorizontally(
                            animationSpec = tween(300),
                            initialOffsetX = { -it / 3 },
                        ) + fadeIn(animationSpec = tween(300)) togetherWith
                            slideOutHorizontally(
                                animationSpec = tween(300),
                                targetOffsetX = { it / 3 },
                            ) + fadeOut(animationSpec = tween(300))
                    }
                },
            ) { tab ->
                when (tab) {
                    // A successful drawing clears any shown error and raises the confirmation
                    // flag; failures only set the error text.
                    SignatureTab.DRAW ->
                        SignatureDrawContent(
                            signatureView = signatureView,
                            onError = { inlineError.value = it },
                            onSuccess = {
                                inlineError.value = null
                                showSignatureConfirmation.value = true
                            },
                        )
                    // Every keystroke stores the text, clears a stale error and hides the
                    // confirmation, so the error vanishes as soon as the user edits.
                    SignatureTab.TYPE ->
                        SignatureTypeContent(
                            typedSignature = typedSignature.value,
                            onTypedSignatureChange = TypedSignatureChanged(
                                typedSignature = typedSignature,
                                inlineError = inlineError,
                                showSignatureConfirmation = showSignatureConfirmation,
                            ),
                        )
                    // The error is cleared before the system picker opens, filtered to any image
                    // MIME type; the chosen Uri goes to the launcher's own result callback, not to
                    // this class.
                    SignatureTab.UPLOAD ->
                        SignatureUploadContent(
                            pickedFilePath = pickedFilePath.value,
                            onError = { inlineError.value = it },
                            onPick = {
                                inlineError.value = null
                                galleryLauncher.launch("image/*")
                            },
                        )
                    SignatureTab.CAMERA -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The Box centres the camera panel; once a preview is ready its URI
                            // string is stored and any error is cleared.
                            SignatureCameraContent(
                                onError = { inlineError.value = it },
                                onPreviewReady = {
                                    inlineError.value = null
                                    previewUri.value = it
                                },
                            )
                        }
                    }
                }
            }

            // The loading bar follows uploadInFlight, growing in over 200 ms and collapsing over
            // 150 ms.
            AnimatedVisibility(
                visible = uploadInFlight.value,
                enter = fadeIn(tween(200)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(tween(150)) + shrinkVertically(animationSpec = tween(150)),
            ) {
                InlineLoadingBar()
            }

            // isNullOrBlank hides the error for null, empty and whitespace-only text alike, so
            // clearing with either null or "" works.
            AnimatedVisibility(
                visible = !inlineError.value.isNullOrBlank(),
                enter = fadeIn(tween(200)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(tween(150)) + shrinkVertically(animationSpec = tween(150)),
            ) {
                // This reads the live value, so during the exit animation it receives the
                // already-cleared text.
                SignatureInlineErrorContent(error = inlineError.value)
            }
        }
    }
}

/*
 * Renders one Material3 tab per SignatureTab entry and marks as selected the tab equal to the
 * shared currentTab state. A click writes that tab into currentTab, clears inlineError and sets
 * showSignatureConfirmation to false. Any other code that reads these three MutableState holders
 * sees the change. Tab labels come from stringResourceSafe.
 */
private class SignatureTabRowTabs(
    private val tabValues: EnumEntries<SignatureTab>,
    private val currentTab: MutableState<SignatureTab>,
    private val inlineError: MutableState<String?>,
    private val showSignatureConfirmation: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        tabValues.forEach { tab ->
            val selected = currentTab.value == tab
            // The keys are the state holders and the tab, not their values. So the same click
            // lambda is kept across recompositions, and it still writes the latest value when
            // clicked.
            val onClick = remember(currentTab, tab, inlineError, showSignatureConfirmation) {
                {
                    currentTab.value = tab
                    // Switching tabs drops any error and hides the confirmation, so neither
                    // carries over from the tab the user leaves.
                    inlineError.value = null
                    showSignatureConfirmation.value = false
                }
            }
            Tab(
                selected = selected,
                onClick = onClick,
                text = {
                    val label = when (tab) {
                        // This when is used as an expression over the enum, so it must stay
                        // exhaustive: a new SignatureTab constant will not compile until it gets a
                        // label here.
                        SignatureTab.DRAW -> stringResourceSafe(R.string.esign_sig_draw)
                        SignatureTab.TYPE -> stringResourceSafe(R.string.esign_sig_type)
                        SignatureTab.UPLOAD -> stringResourceSafe(R.string.esign_sig_upload)
                        SignatureTab.CAMERA -> stringResourceSafe(R.string.esign_sig_camera)
                    }
                    Text(text = label)
                }
            )
        }
    }
}
