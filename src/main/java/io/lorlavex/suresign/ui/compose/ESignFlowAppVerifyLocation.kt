/*
 * Adapts the view model's location check into a two-argument callback. Either coordinate may be
 * null and is passed on unchanged by name.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class ESignFlowAppVerifyLocation(
    private val viewModel: ESignViewModel,
) : (Double?, Double?) -> Unit {
    override fun invoke(
        latitude: Double?,
        longitude: Double?,
    ) {
        viewModel.verifyLocation(lat = latitude, lng = longitude)
    }
}
