/*
 * Keeps the view model's selected tab in step with the pager. It selects a tab each time the
 * observed pager value changes.
 */
package uk.co.obtenix.mybentley.messages.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

class MessagesPageSync(
	private val fragment: MessagesFragment,
	private val state: PagerState,
) {
	suspend fun run() {
		// Only the ACTIONS and ALERTS ordinals are mapped. Any other value leaves the selection
		// unchanged.
		snapshotFlow { state.currentPage }.collectLatest { index ->
			when(index) {
				MessagesFragment.MessagesTab.ACTIONS.ordinal -> fragment.getViewModel().selectTab(MessagesFragment.MessagesTab.ACTIONS)
				MessagesFragment.MessagesTab.ALERTS.ordinal -> fragment.getViewModel().selectTab(MessagesFragment.MessagesTab.ALERTS)
			}
		}
	}
}
