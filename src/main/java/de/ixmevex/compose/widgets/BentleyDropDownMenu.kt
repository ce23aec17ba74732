/*
 * Renders a single-choice dropdown: a clickable full-width row shows the selected string, a 1 dp
 * divider lines the bottom of the outer Box and, only when the arrow is shown, a DropdownMenu
 * lists every item. Row clicks toggle a local expanded flag, and the row's measured size sets the
 * popup width. Picking an entry closes the popup, writes its index into the shared selectedIndex
 * state, then passes that same state object to onItemSelected.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.PopupProperties
import de.ixmevex.compose.R
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.verticalPadding4

/**
 * Customizable Dropdown Menu with Bentley-Theme.
 *
 * Shows the selected item of [items] with an optional down arrow. Clicking the row toggles a popup
 * list that is as wide as the row. The popup list is only available when [showArrow] is set.
 *
 * @param modifier the menu modifier
 * @param items menu items (type of string)
 * @param showArrow show the down arrow next to the string and enable the popup list
 * @param offset the offset of the popup
 * @param properties controls the behavior of the popup
 * @param selectedIndex to save the selected item
 * @param onItemSelected the callback for a selected item. It receives the [selectedIndex] state
 * @see BentleyTheme
 * @see PopupProperties
 */
@Composable
fun BentleyDropDownMenu(
    modifier: Modifier = Modifier,
    items: List<String>,
    showArrow: Boolean = true,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    properties: PopupProperties = PopupProperties(focusable = true),
    selectedIndex: MutableState<Int> = remember { mutableStateOf(0) },
    onItemSelected: ((MutableState<Int>) -> Unit)? = null,
) {
    // Open/closed flag of the popup, toggled by row clicks and cleared on dismiss or item click;
    // it is local to this call, so callers cannot open the menu themselves.
    val expandedStates: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Last measured pixel size of the row, Size.Zero until the first layout pass, so the popup
    // width is 0 dp before then.
    val size: MutableState<Size> = remember { mutableStateOf(Size.Zero) }

    Box(modifier = modifier) {
        // clickable and onGloballyPositioned come before verticalPadding4, so both the touch area
        // and the measured size include the padding, and the popup matches the full row width.
        Row(
            modifier = Modifier
                .clickable { expandedStates.value = !expandedStates.value }
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    size.value = coordinates.size.toSize()
                }
                .verticalPadding4(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reading selectedIndex makes this text recompose on every selection;
            // selectedIndex.value must be a valid index of items, which the default 0 meets only
            // for a non-empty list.
            BentleyStringText(
                text = items[selectedIndex.value],
            )

            // arrow as down icon
            if (showArrow) {
                // weight with fill = false caps the arrow at the leftover width without stretching
                // it, so SpaceBetween keeps it at the trailing end.
                BentleyIcon(
                    id = R.drawable.ic_arrow_down_white,
                    modifier = Modifier.weight(1f, fill = false),
                )
            }
        }

        // divider line under the row
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .align(Alignment.BottomCenter)
                .background(BentleyTheme.colors.dividerColor),
        )

        // popup list, only available with the arrow
        if (showArrow) {
            // The width turns the measured pixels into dp with the current density, e.g. 1080 px
            // at density 3 gives 360 dp. Each item click closes the menu before setting
            // selectedIndex, so the callback already sees the new index.
            DropdownMenu(
                expanded = expandedStates.value,
                onDismissRequest = {
                    expandedStates.value = false
                },
                modifier = Modifier
                    .width(with(LocalDensity.current) { size.value.width.toDp() })
                    .background(BentleyTheme.colors.menuBackgroundColor),
                offset = offset,
                properties = properties,
            ) {
                // items
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(
                        text = {
                            BentleyStringText(
                                text = item,
                                typography = BentleyTypography.label,
                            )
                        },
                        onClick = {
                            expandedStates.value = false
                            selectedIndex.value = index
                            onItemSelected?.invoke(selectedIndex)
                        },
                        modifier = Modifier.background(BentleyTheme.colors.menuItemBackgroundColor),
                    )
                }
            }
        }
    }
}
