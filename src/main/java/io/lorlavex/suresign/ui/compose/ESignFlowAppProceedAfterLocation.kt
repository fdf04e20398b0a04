/*
 * Wraps the view model's post-location-verification step as a no-argument callback for screens.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ESignFlowAppProceedAfterLocation(
    private val viewModel: ESignViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.proceedAfterLocationVerification()
    }
}
