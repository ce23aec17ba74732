/*
 * Builds a generic Compose list: a header strip with refresh text above a lazy column that either
 * shows each item through a caller-supplied composable, separated by dividers, or shows a centred
 * empty-state picture and message. getRefreshInfoText produces a header string from the refresh
 * state: a refreshing notice, the formatted last refresh date and time, or an unknown fallback.
 * Its result matches the refreshInfoText parameter.
 */
package uk.co.obtenix.mybentley.vsr.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * The color parameter fills the whole column behind the header and list, and listItem is invoked
 * once per element in list order.
 */
@Composable
fun <T> UpdatableMessageList(
    items: List<T>,
    emptyMessageResId: Int,
    refreshInfoText: String,
    color: Color,
    listItem: @Composable (item: T) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(BentleyTheme.colors.headerBackground),
            contentAlignment = Alignment.Center
        ) {
            BentleyStringText(
                text = refreshInfoText,
                typography = BentleyTypography.subText,
                modifier = Modifier.padding(vertical = Spacings.spacing12),
            )
        }
        // Computed once, this drives both the list's vertical arrangement and which branch
        // supplies the content.
        val empty = items.isEmpty()
        // When empty, the centred arrangement places the single empty-state item in the middle of
        // the full-height column.
        LazyColumn(
            modifier = Modifier
                .fillMaxHeight()
                .focusable(),
            verticalArrangement = if (empty) Arrangement.Center else Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!empty) {
                itemsIndexed(items) { index, item ->
                    listItem(item)
                    // Dividers go between items only; with three items, they follow indices 0 and
                    // 1 but not 2.
                    if (index != items.size - 1) {
                        BentleyListIndentDivider()
                    }
                }
            } else {
                item {
                    // Making the empty-state block focusable lets the list still hold a focus
                    // target when it has no rows.
                    Column(
                        modifier = Modifier.focusable(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The null content description marks the picture as decorative, so
                        // accessibility services skip it.
                        Image(
                            painter = painterResource(id = R.drawable.empty_message_list),
                            contentDescription = null,
                        )
                        BentleyStringText(
                            text = emptyMessageResId.composeString(),
                            typography = BentleyTypography.content,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(
                                horizontal = Spacings.spacing40,
                                vertical = Spacings.spacing16
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A refresh in progress takes precedence even when a previous refresh time is known.
 */
fun getRefreshInfoText(isRefreshing: Boolean, lastRefreshTime: OffsetDateTime?): String =
    if (isRefreshing) {
        R.string.refresh_in_progress.getAppString()
    } else if (lastRefreshTime != null) {
        // The time and the short date with abbreviated weekday are inserted into a date-time
        // template, and that result is inserted into the outer last-refresh template.
        val time = AppDateUtils.formatTime(ApplicationContextProvider.applicationContext, lastRefreshTime)
        R.string.last_refresh.getAppString(
            R.string.last_refresh_date_time.getAppString(
                AppDateUtils.formatDateTime(
                    lastRefreshTime,
                    AppDateUtils.TimeFormat.SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR
                ),
                time
            )
        )
    } else {
        // The same outer template is used with an unknown placeholder, so the header keeps one
        // phrasing in every non-refreshing case.
        R.string.last_refresh.getAppString(R.string.last_refresh_unknown.getAppString())
    }
