/*
 * Renders the footer of an element-entry screen: a divider above a row of Back and Submit/Next
 * buttons that split the width equally through their weights. Button presses reach ESignViewModel
 * as an index intent or a completion call. The caller-owned MutableState values (inline error,
 * date, text and confirmation flag) are written directly, so the caller's screen recomposes. The
 * label logic compares clampedIndex with total - 1, treating it as a zero-based position among
 * total elements.
 */
package io.lorlavex.suresign.ui.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.lorlavex.suresign.R
import io.lorlavex.suresign.data.models.Element
import io.lorlavex.suresign.data.models.ElementType
import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

// Bottom action bar: an optional Back button on the left and, for every
// element type except signatures, a Submit/Next button.
@Composable
internal fun ElementsScreenFooter(
    clampedIndex: Int,
    currentElement: Element,
    loading: Boolean,
    viewModel: ESignViewModel,
    inlineError: MutableState<String?>,
    total: Int,
    currentValue: String,
    context: Context,
    label: String,
    selectedDate: MutableState<String>,
    textValue: MutableState<String>,
    showFinalConfirmation: MutableState<Boolean>,
) {
    // Back appears only after the first element, because at index 0 there is nothing earlier to
    // step to; the Submit button alone then fills the row.
    val hasPrevious = clampedIndex > 0
    Column {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ↳ Back: step to the previous element screen.
            if (hasPrevious) {
                // Clearing inlineError along with the index change keeps the current field's error
                // from showing on the previous screen.
                OutlinedButton(
                    onClick = {
                        viewModel.setCurrentElementIndex(clampedIndex - 1)
                        inlineError.value = null
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                    shape = ESignButtonShape,
                ) { Text(stringResource(R.string.esign_action_back)) }
            }
            // ↳ Signature elements get no Submit here.
            // ↳ Every other element type shows a Submit here.
            val isSignatureLike = currentElement.type == ElementType.SIGNATURE
            // When this is false and hasPrevious is false too, the row is left empty apart from its
            // padding.
            if (!isSignatureLike) {
                // enabled = !loading blocks repeated presses while a view-model request is
                // running.
                Button(
                    onClick = {
                        inlineError.value = null
                        // ↳ Required-check: only block when blank AND required.
                        // For optional fields blank is fine — fall through to the
                        // complete/advance logic.
                        val isRequiredField = currentElement.required == true
                        if (currentValue.isBlank() && isRequiredField) {
                            // Example: a required field holding "   " counts as blank, so the
                            // message is formatted with label and the click ends here without
                            // calling the view model.
                            inlineError.value = context.getString(R.string.esign_error_required, label)
                            return@Button
                        }
                        // ↳ Single-element bundle: mark the field complete, clear
                        // its preview and inputs, then show the final confirmation.
                        if (total == 1) {
                            // This path never calls completeAndAdvanceOrSubmit; it resets the
                            // field's preview and both input states and then raises
                            // showFinalConfirmation.
                            viewModel.fieldCompleted(clampedIndex)
                            viewModel.setFieldPreview(currentElement.fieldId, "")
                            selectedDate.value = ""
                            textValue.value = ""
                            showFinalConfirmation.value = true
                        } else {
                            // Bundles with more than one element hand completion, advancing and
                            // final submission to the view model in this single call.
                            viewModel.completeAndAdvanceOrSubmit()
                        }
                    },
                    // Minimum height only; the button may grow taller.
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                    shape = ESignButtonShape,
                    enabled = !loading,
                ) {
                    // The label follows the same total == 1 split as the click handler.
                    if (total == 1) {
                        Text(stringResource(R.string.continue_label))
                    } else {
                        // Example: with total = 3, indices 0 and 1 read Next and index 2 reads the
                        // final-submit label.
                        Text(if (clampedIndex == total - 1) stringResource(R.string.esign_action_submit_final) else stringResource(R.string.esign_action_next))
                    }
                }
            }
        }
    }
}
