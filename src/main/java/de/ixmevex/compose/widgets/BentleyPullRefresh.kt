/*
 * Puts pull-to-refresh on any content. The Box takes the pull gesture through pullRefreshState,
 * and an indicator in theme colours is drawn at its top centre.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme

/**
 * A fixed pull distance of 100 dp, public to other code in the program.
 */
val pullRefreshDistance = 100.dp

@ExperimentalMaterialApi
@Composable
fun BentleyPullRefresh(
    pullRefreshState: PullRefreshState,
    refreshing: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopCenter
    ) {
        content()
        // This is drawn after content so it sits on top. refreshing decides whether it shows as
        // loading, and the state tracks how far the user has pulled.
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            backgroundColor = BentleyTheme.colors.indicatorBackground,
            contentColor = BentleyTheme.colors.indicatorContent
        )
    }
}
