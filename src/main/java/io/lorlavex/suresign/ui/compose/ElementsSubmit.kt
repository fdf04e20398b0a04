/*
 * Callback that forwards the elements screen's submit action to the view model's submitElements.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ElementsSubmit(private val viewModel: ESignViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.submitElements()
    }
}
