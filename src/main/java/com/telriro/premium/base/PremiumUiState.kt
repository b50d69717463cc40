/*
 * Loading, then either mapped data or the exception that stopped loading.
 */
package com.telriro.premium.base

sealed interface PremiumUiState<out T> {
    data object Loading : PremiumUiState<Nothing>
    data class Success<out T>(val data: T) : PremiumUiState<T>
    class Failed(val error: Exception) : PremiumUiState<Nothing>
}
