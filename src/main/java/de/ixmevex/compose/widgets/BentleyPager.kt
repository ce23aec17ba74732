/*
 * Shows the items of a PagerItems value in a HorizontalPager: the page count comes from its size,
 * each page looks up its item by index and hands it to the caller's content, and page keys are
 * built from that item through a caller-supplied function. Extension functions on PagerState move
 * one page back or forward with animation, and do nothing on the first or last page.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun BentleyPager(
    modifier: Modifier = Modifier,
    pagerItems: PagerItems<*>,
    state: PagerState = rememberPagerState(pageCount = { pageCount(pagerItems) }),
    reverseLayout: Boolean = false,
    pageSpacing: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    flingBehavior: TargetedFlingBehavior = PagerDefaults.flingBehavior(state = state),
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    userScrollEnabled: Boolean = true,
    key: ((Any) -> Any)? = ::identity,
    content: @Composable (PagerScope.(Any) -> Unit)
) {
    HorizontalPager(
        state = state,
        modifier = modifier,
        contentPadding = contentPadding,
        pageSpacing = pageSpacing,
        verticalAlignment = verticalAlignment,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
        reverseLayout = reverseLayout,
        key = key?.let { keyFunction -> { page: Int -> pageKey(pagerItems, keyFunction, page) } },
        pageContent = { page ->
            PagerPageContent(
                pagerItems = pagerItems,
                page = page,
                content = content
            )
        }
    )
}

private fun pageCount(pagerItems: PagerItems<*>): Int {
    return pagerItems.size
}

@Composable
private fun PagerScope.PagerPageContent(
    pagerItems: PagerItems<*>,
    page: Int,
    content: @Composable PagerScope.(Any) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // getOrNull leaves the column empty, instead of throwing, when page has no matching entry
        // in items.
        pagerItems.items.getOrNull(page)?.let { item ->
            content(item)
        }
    }
}

private fun identity(any: Any): Any {
    return any
}

// Falls back to the page's hash when there is no item for the page.
private fun pageKey(pagerItems: PagerItems<*>, key: (Any) -> Any, page: Int): Any {
    return pagerItems.items.getOrNull(page)?.let(key) ?: page.hashCode()
}

suspend fun PagerState.scrollToPreviousPage() {
    // Scrolls only when the current page is not page 0, so the target page is never -1.
    if (!currentPageIsFirstPage()) {
        animateScrollToPage(currentPage - 1)
    }
}

suspend fun PagerState.scrollToNextPage() {
    // Scrolls only when the current page is below pageCount - 1, so it never goes past the end.
    if (!currentPageIsLastPage()) {
        animateScrollToPage(currentPage + 1)
    }
}

fun PagerState.currentPageIsFirstPage(): Boolean {
    return currentPage == 0
}

fun PagerState.currentPageIsLastPage(): Boolean {
    // With 5 pages, the last index is 4.
    return currentPage == pageCount - 1
}
