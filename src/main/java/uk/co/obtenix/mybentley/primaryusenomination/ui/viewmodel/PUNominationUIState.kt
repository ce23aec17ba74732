/*
 * Immutable snapshot the nomination card renders: visibility, loading and info flags, plus string
 * resource IDs.
 */
package uk.co.obtenix.mybentley.primaryusenomination.ui.viewmodel

import androidx.annotation.StringRes

data class PUNominationUIState(
    val isVisible: Boolean,
    val isLoading: Boolean,
    val showInfoButton: Boolean,
    @StringRes val title: Int,
    @StringRes val description: Int,
    @StringRes val buttonTitle: Int,
)
