/*
 * Immutable snapshot that the SPIN dialog renders. result defaults to null, which the fragment's
 * effect ignores until an outcome arrives.
 */
package uk.co.obtenix.mybentley.spin.ui

import uk.co.obtenix.mybentley.observables.MillisecondCountDownBindable
import uk.co.obtenix.mybentley.spin.ui.viewmodel.SpinViewModel

data class SpinDialogUiState(
    val message: String,
    val isLoading: Boolean = false,
    val result: SpinViewModel.SPINResult? = null,
    val spin: String = "",
    val isCoolDownActive: Boolean = false,
    val remainingTimeInMilliseconds: MillisecondCountDownBindable
)
