/*
 * Holds the screen state: whether it can be cancelled, and the country shown.
 */
package uk.co.obtenix.mybentley.login.ui

data class CountrySelectorUiState(
    val isScreenDismissible: Boolean,
    val selectedCountry: String
)
