/*
 * Tells the fragment's view model each time the pager's current page changes; collectLatest
 * cancels an unfinished selectPage call when another page arrives.
 */
package uk.co.obtenix.mybentley.alerts.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

suspend fun collectAlertPages(pagerState: PagerState, fragment: AlertsDetailsFragment) {
    snapshotFlow { pagerState.currentPage }
        .collectLatest { page ->
            fragment.viewModel.selectPage(page)
        }
}
