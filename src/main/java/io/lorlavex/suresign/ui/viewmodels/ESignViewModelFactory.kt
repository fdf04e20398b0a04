/*
 * Supplies ESignViewModel to ViewModelProvider, building its repository from the given base URL
 * and token; any other requested class throws IllegalArgumentException.
 */
package io.lorlavex.suresign.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.lorlavex.suresign.data.repository.ESignRepository

class ESignViewModelFactory(
    private val baseUrl: String,
    private val token: String,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is also true when a supertype of ESignViewModel, such as ViewModel itself, is
        // requested.
        if (modelClass.isAssignableFrom(ESignViewModel::class.java)) {
            return ESignViewModel(ESignRepository(baseUrl, token)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
