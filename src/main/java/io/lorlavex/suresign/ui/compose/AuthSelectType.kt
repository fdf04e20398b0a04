/*
 * Callback that passes the integer auth type chosen on the selection screen to the view model's
 * selectAuthType.
 */
package io.lorlavex.suresign.ui.compose

import io.lorlavex.suresign.ui.viewmodels.ESignViewModel

internal class AuthSelectType(private val viewModel: ESignViewModel) : Function1<Int, Unit> {
    override fun invoke(type: Int) {
        viewModel.selectAuthType(type)
    }
}
