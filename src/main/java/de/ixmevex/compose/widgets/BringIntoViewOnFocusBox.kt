/*
 * Scrolls its content into view when focus lands on the box or on something inside it. The
 * requester is attached to the Box, and the focus callback launches the scroll request in a
 * coroutine tied to this composition.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BringIntoViewOnFocusBox(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val rect = remember { BringIntoViewRequester() }

    // Fires both when the box itself gains focus and when a descendant does. Losing focus yields
    // Unit and starts nothing.
    fun onFocusChanged(focusState: FocusState) = if (focusState.isFocused || focusState.hasFocus) {
        coroutineScope.launch {
            // Short delay before requesting that the box be brought into view.
            delay(250)
            // bringIntoView asks scrollable ancestors to scroll so that this box's bounds become
            // visible.
            rect.bringIntoView()
        }
    } else {
        Unit
    }

    Box(
        modifier = modifier
            .bringIntoViewRequester(rect)
            .onFocusChanged(::onFocusChanged),
        contentAlignment = Alignment.Center
    ) { content() }
}
