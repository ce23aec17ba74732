/*
 * Jumps without animation so the item at the selected index becomes the first visible item.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

internal suspend fun scrollToPickedValue(state: LazyListState, selectedIndex: MutableIntState) {
    state.scrollToItem(selectedIndex.intValue)
}
