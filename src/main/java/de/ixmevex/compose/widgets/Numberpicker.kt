/*
 * Number pickers: Picker scrolls through the values of a range in a three-row window and snaps the
 * value in the middle row; the value settled on after a scroll, or a tapped row, goes to
 * onValueChange. HoursPicker picks hours and minutes, DurationPicker a duration in minutes as days,
 * hours and minutes (kept within its parameters' bounds, minutes in its step size).
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography

/**
 * Height of one picker row; the list is three rows tall with one row of padding above and below,
 * so the picked row sits in the middle.
 */
private val PickerRowHeight = 40.dp

/**
 * Listing of range, scrolled so the picked value sits in the middle row. A value not in the range
 * falls back to index 0, so value 7 with range 0 until 60 step 5 shows 00.
 */
@Composable
fun Picker(
    range: IntProgression,
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    hint: String? = null,
) {
    // Values are listed again only when the range changes.
    val values = remember(range) { range.toList() }
    // Not keyed to value; the effect below sets it again whenever value changes.
    val selectedIndex = remember { mutableIntStateOf(values.indexOf(value).coerceAtLeast(0)) }
    // Starting at the picked index puts that item just below the top padding, which is the middle
    // row.
    val state = rememberLazyListState(selectedIndex.intValue)

    // When value or the list changes, the picked index is derived again and scrollToPickedValue is
    // called with it.
    LaunchedEffect(value, values) {
        selectedIndex.intValue = values.indexOf(value).coerceAtLeast(0)
        scrollToPickedValue(state, selectedIndex)
    }
    // Re-runs when a scroll starts and when it stops; it acts only on the stop.
    LaunchedEffect(state.isScrollInProgress) {
        if (!state.isScrollInProgress && values.isNotEmpty()) {
            // The settled index is the first visible item plus one if that item is scrolled more
            // than half out. With a 100 px row, offset 60 gives 120 > 100 and picks the next
            // index, while offset 40 gives 80 and keeps it. Without visible items the size counts
            // as 0, so any offset moves on by one. coerceIn keeps the result inside the list.
            val settled = (state.firstVisibleItemIndex +
                if (state.firstVisibleItemScrollOffset * 2 > state.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0) 1 else 0)
                .coerceIn(values.indices)
            // onValueChange is called only when the settled row differs, so a scroll that returns
            // to the same row reports nothing.
            if (settled != selectedIndex.intValue) {
                selectedIndex.intValue = settled
                onValueChange(values[settled])
            }
            // Called after every stop, whether or not the value changed.
            scrollToPickedValue(state, selectedIndex)
        }
    }

    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Snap flinging stops on row boundaries, and scrolling is off while disabled.
        LazyColumn(
            state = state,
            modifier = Modifier.height(PickerRowHeight * 3).width(56.dp),
            contentPadding = PaddingValues(vertical = PickerRowHeight),
            flingBehavior = rememberSnapFlingBehavior(lazyListState = state),
            userScrollEnabled = enabled,
        ) {
            // A tap sets the picked index and reports the value without scrolling; if the caller
            // passes the new value back, the effect keyed on value scrolls to it.
            itemsIndexed(values) { index, item ->
                Box(
                    modifier = Modifier
                        .height(PickerRowHeight)
                        .width(56.dp)
                        .clickable(enabled = enabled) {
                            selectedIndex.intValue = index
                            onValueChange(item)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Disabled overrides everything; otherwise only the picked row gets
                    // textPrimary.
                    val color = when {
                        !enabled -> BentleyTheme.colors.disabled
                        index == selectedIndex.intValue -> BentleyTheme.colors.textPrimary
                        else -> BentleyTheme.colors.textSecondary
                    }
                    // Values are padded to two digits: 5 shows as "05", 12 as "12".
                    BentleyStringText(
                        text = item.toString().padStart(2, '0'),
                        typography = BentleyTypography.medium.withColor(color),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // Hint appears to the right of the list.
        hint?.let { BentleyStringText(text = it, typography = BentleyTypography.subText) }
    }
}

/**
 * Each picker reports a copy of hours with only its own field replaced.
 */
@Composable
fun HoursPicker(
    hours: NumberPickerHours,
    onHoursChange: (NumberPickerHours) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showHint: Boolean = false,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // takeIf gives null when showHint is false, so neither picker shows a hint.
        Picker(0..23, hours.hours, { onHoursChange(hours.copy(hours = it)) }, enabled = enabled, hint = "h".takeIf { showHint })
        Picker(0..59, hours.minutes, { onHoursChange(hours.copy(minutes = it)) }, enabled = enabled, hint = "min".takeIf { showHint })
    }
}

/**
 * Splits duration, in minutes, into days, hours and minutes; a change to any part is recombined
 * and clamped before it is reported.
 */
@Composable
fun DurationPicker(
    parameters: DurationPickerParameters,
    duration: Int,
    onDurationChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    firstHint: String? = null,
    secondHint: String? = null,
    thirdHint: String? = null,
) {
    // Duration 1530 gives days 1 (1530 / 1440), hours 1 (90 / 60) and minutes 30.
    val days = duration / MinutesPerDay
    val hours = duration % MinutesPerDay / 60
    val minutes = duration % 60
    // Recombines and clamps to minTime..maxTime: days 1, hours 1, minutes 30 gives 1530, which a
    // maxTime of 1500 turns into 1500.
    val change = { d: Int, h: Int, m: Int ->
        onDurationChange((d * MinutesPerDay + h * 60 + m).coerceIn(parameters.minTime, parameters.maxTime))
    }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Days run from 0 to the whole days in maxTime, e.g. 0..1 for a maxTime of 2000.
        Picker(0..parameters.maxTime / MinutesPerDay, days, { change(it, hours, minutes) }, enabled = enabled, hint = firstHint)
        Picker(0..23, hours, { change(days, it, minutes) }, enabled = enabled, hint = secondHint)
        // Minutes run in steps of stepSize, e.g. 0, 15, 30, 45 for 15. stepSize must be positive,
        // or step throws IllegalArgumentException. A minute count off the step, such as 7, is not
        // in the list and shows as 00.
        Picker(0 until 60 step parameters.stepSize, minutes, { change(days, hours, it) }, enabled = enabled, hint = thirdHint)
    }
}

/**
 * 1440 minutes in a day.
 */
private const val MinutesPerDay = 24 * 60
