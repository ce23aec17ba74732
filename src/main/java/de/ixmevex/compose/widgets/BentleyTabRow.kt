/*
 * Draws the Material 3 tab row for a pager. The selected tab, the indicator position and each
 * label color are all derived from pagerState.currentPage, and a tap launches an animated scroll
 * to that tab's page. Because selection is read from the pager and not stored here, swipes and
 * taps always agree. Apart from a coroutine scope for those scrolls, the row holds no state of its
 * own.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography

import kotlinx.coroutines.launch

/**
 * Thickness of the underline drawn beneath the current tab.
 */
private val indicatorHeight = 2.dp

@Composable
internal fun BentleyTabRow(
    tabs: List<Tab<*>>,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
) {
    // animateScrollToPage suspends but onClick does not, so taps launch the scroll in this
    // composition-bound scope, which cancels it if the row leaves the composition.
    val scope = rememberCoroutineScope()
    // zIndex(1f) draws the row above lower-zIndex siblings in the same parent, such as a pager
    // scrolled beneath it.
    TabRow(
        selectedTabIndex = pagerState.currentPage,
        modifier = modifier.zIndex(1f),
        containerColor = BentleyTheme.colors.tabRowBackground,
        contentColor = BentleyTheme.colors.tabRowContent,
        indicator = { tabPositionList ->
            TabRowDefaults.Indicator(
                modifier =
                    with(TabRowDefaults) {
                        // The indicator is positioned over the tab whose index equals currentPage;
                        // the empty divider lambda below draws no separator line.
                        Modifier.tabIndicatorOffset(
                            currentTabPosition = tabPositionList[pagerState.currentPage],
                        )
                    },
                height = indicatorHeight,
                color = BentleyTheme.colors.tabIndicator,
            )
        },
        divider = {},
        tabs =
            {
                tabs.forEachIndexed { index, tab ->
                    val selected = pagerState.currentPage == index
                    Tab(
                        selected = selected,
                        onClick = {
                            scope.launch {
                                // Example: tapping the third tab launches animateScrollToPage(2);
                                // once currentPage reaches 2, the indicator and label colors
                                // follow without any further code.
                                pagerState.animateScrollToPage(index)
                            }
                        },
                        text = {
                            BentleyStringText(
                                text = tab.title,
                                maxLines = 1,
                                typography =
                                    BentleyTypography.label.withColor(
                                        if (pagerState.currentPage == index) {
                                            // Recomputed from currentPage like selected above, so
                                            // exactly one label shows the selected color at a
                                            // time.
                                            BentleyTheme.colors.tabTextSelected
                                        } else {
                                            BentleyTheme.colors.tabTextUnselected
                                        },
                                    ),
                            )
                        },
                    )
                }
            },
    )
}
