/*
 * Sets a fragment's view model and returns the fragment, so the call can be chained after
 * construction.
 */
package uk.co.obtenix.mybentley.common.ui

import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel

fun <T : ViewModel, F : AppViewModelFragment<T>> F.withViewModel(viewModel: T): F = apply {
    this.viewModel = viewModel
}
