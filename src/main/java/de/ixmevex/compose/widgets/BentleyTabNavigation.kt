/*
 * Stacks a tab row above a pager, and both share one PagerState, so tapping a tab scrolls the
 * pager and swiping the pager moves the tab selection. By default the pager items come from the
 * tab items and the page count from pagerItems.size. This keeps tabs and pages aligned unless a
 * caller passes different pagerItems or pagerState. The default key uses each item itself as its
 * page key.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
public fun <T : Any> BentleyTabNavigation(
    modifier: Modifier = Modifier,
    tabItems: TabItems<T>,
    pagerItems: PagerItems<T> = PagerItems(tabItems.items),
    pagerState: PagerState = rememberPagerState(pageCount = { pagerItems.size }),
    key: ((item: T) -> Any)? = { it },
    enabled: Boolean = true,
    content: @Composable PagerScope.(index: Int) -> Unit,
) {
    Column(
        modifier = modifier,
    ) {
        // With an empty tab list neither the row nor the pager is drawn, leaving only an empty
        // Column.
        if (tabItems.tabs.isNotEmpty()) {
            BentleyTabRow(
                tabs = tabItems.tabs,
                pagerState = pagerState,
            )
            BentleyPager(
                modifier = Modifier.fillMaxWidth(),
                pagerItems = pagerItems,
                state = pagerState,
                key = key?.let { itemKey -> { item: Any -> @Suppress("UNCHECKED_CAST") itemKey(item as T) } },
                userScrollEnabled = enabled,
                content = { item -> content(pagerItems.items.indexOf(item)) },
            )
        }
    }
}
