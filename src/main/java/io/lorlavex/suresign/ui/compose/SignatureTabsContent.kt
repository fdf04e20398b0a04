/*
 * Renders one Material3 tab per SignatureTab entry and marks as selected the tab equal to the
 * shared currentTab state. A click writes that tab into currentTab, clears inlineError and sets
 * showSignatureConfirmation to false. Any other code that reads these three MutableState holders
 * sees the change. Tab labels come from stringResourceSafe.
 */
package io.lorlavex.suresign.ui.compose

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.lorlavex.suresign.R
import kotlin.enums.EnumEntries

private class SignatureTabsContent(
    private val tabValues: EnumEntries<SignatureTab>,
    private val currentTab: MutableState<SignatureTab>,
    private val inlineError: MutableState<String?>,
    private val showSignatureConfirmation: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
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
                    }
                    Text(text = label)
                }
            )
        }
    }
}
