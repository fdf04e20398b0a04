/*
 * Screen state: idle, loading, or an error that carries an ESignError.
 */
package io.lorlavex.suresign.ui.viewmodels

import io.lorlavex.suresign.data.models.ESignError

sealed class ESignUiState {
    object Idle : ESignUiState()
    object Loading : ESignUiState()
    data class Error(val error: ESignError) : ESignUiState()
}
