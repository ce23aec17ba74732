/*
 * Draws the remote-parking scenario picker: a banner describing the selection state, and up to six
 * scenario buttons laid over one box. ScenarioSelectionContentOverlay passes its
 * BoxWithConstraints scope to three row composables. Each row sets its own top padding as a fixed
 * fraction of the box height, so the rows overlap in the same box rather than stacking. Rows call
 * the public ParkingScenarioButton, which turns an option into an icon and a selected flag and
 * hands drawing to the internal icon-based overload. A tap reaches requestChangeScenario only for
 * an enabled, unselected option, and while scenarioChanged is true every button is disabled.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import de.ixmevex.bentleyui.components.BentleyIcon
import de.ixmevex.bentleyui.theme.BentleyTheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaIcon
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingBackward
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingForward
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingLightLeft
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingLightRight
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingParallelLeft
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.ParkingParallelRight
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.parkingScenarioButtonBackgroundColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.parkingScenarioButtonBorderColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.parkingScenarioButtonIconSelectedColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.parkingScenarioButtonIconUnselectedColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.parkingScenarioButtonSelectedColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption

/**
 * Builds the banner for this screen from two flags, with translated strings for the title and
 * text.
 */
@Composable
fun getScenarioSelectionScreenRpaBanner(
    scenarioChanged: Boolean,
    scenarioUpdating: Boolean
): BentleyRpaBanner {
    // A title appears only after a scenario change; in every other state the banner has a null
    // title.
    val title = if (scenarioChanged) {
        rpaStringResource("scenario_selection_changed_scenario_title")
    } else {
        null
    }

    // scenarioChanged wins over scenarioUpdating. If both are true, the changed text is shown and
    // the updating text is never reached.
    val text = rpaStringResource(
        if (scenarioChanged) {
            "scenario_selection_changed_scenario_text"
        } else if (scenarioUpdating) {
            "scenario_selection_updating_scenario_text"
        } else {
            "scenario_selection_start_text"
        }
    )

    // Keyed on the translated strings, so the same banner instance is returned across
    // recompositions until the language or the state-driven text changes.
    return remember(title, text) { BentleyRpaBanner(title = title, text = text) }
}

// Invisible, non-clickable placeholder button (not supported, so fully transparent).
@Composable
fun DummyScenarioButton() {
    // Passes INIT as the current selection so the button is never selected. With enabled false no
    // click handler is attached, and with supported false its alpha is zero. It still takes a full
    // minTouchTarget square in the row. The option only has to be one of the six with an icon, or
    // the public overload throws.
    ParkingScenarioButton(
        modifier = Modifier,
        option = ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR,
        currentSelectedScenario = ScenarioSelectionOption.INIT,
        enabled = false,
        supported = false,
        requestChangeScenario = {}
    )
}

/**
 * Icon-level button with no knowledge of scenarios. Visibility, selection styling and clickability
 * are controlled independently by supported, selected and enabled.
 */
@Composable
internal fun ParkingScenarioButton(
    modifier: Modifier,
    icon: Int,
    selected: Boolean,
    enabled: Boolean,
    supported: Boolean,
    onClick: () -> Unit
) {
    val colors = BentleyTheme.colors
    val dimensions = BentleyRpaDimensions

    // The border colour is the same in both states; only the fill and the icon colour change with
    // selection.
    val border = Modifier.border(
        width = dimensions.dividerWidth,
        color = colors.parkingScenarioButtonBorderColor
    )

    // The fill is layered onto the border modifier, so the combined modifier carries both border
    // and background.
    val background = if (selected) {
        colors.parkingScenarioButtonSelectedColor
    } else {
        colors.parkingScenarioButtonBackgroundColor
    }.let {
        border.background(it)
    }

    // When disabled, no clickable modifier is added at all, so taps do nothing and no click
    // feedback is shown.
    val clickable = if (enabled) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }

    val iconColor = if (selected) {
        colors.parkingScenarioButtonIconSelectedColor
    } else {
        colors.parkingScenarioButtonIconUnselectedColor
    }

    // An unsupported button is fully transparent but still laid out. Alpha depends only on
    // supported, and clickability depends only on enabled.
    val alpha = if (supported) { 1f } else { 0f }

    // The caller's modifier comes first, so its alignment applies to the whole button. Alpha then
    // covers the sized, bordered, filled box, and the click area matches the minTouchTarget
    // square.
    Box(
        modifier = modifier
            .alpha(alpha)
            .size(dimensions.minTouchTarget, dimensions.minTouchTarget)
            .then(background)
            .then(clickable),
        contentAlignment = Alignment.Center
    ) {
        BentleyIcon(id = icon, color = iconColor)
    }
}

@Composable
fun ParkingScenarioButton(
    modifier: Modifier,
    option: ScenarioSelectionOption,
    currentSelectedScenario: ScenarioSelectionOption,
    enabled: Boolean,
    supported: Boolean,
    requestChangeScenario: (ScenarioSelectionOption) -> Unit
) {
    // Selection is plain equality with the current scenario, so at most one of the row buttons is
    // selected at a time.
    val selected = option == currentSelectedScenario

    // Only these six options have icons. Any other value, INIT included, throws
    // IllegalArgumentException while composing, so callers must never pass it as option.
    val icon = when (option) {
        ScenarioSelectionOption.FORWARDS -> BentleyRpaIcon.ParkingForward
        ScenarioSelectionOption.BACKWARDS -> BentleyRpaIcon.ParkingBackward
        ScenarioSelectionOption.LEFT_PARALLEL -> BentleyRpaIcon.ParkingParallelLeft
        ScenarioSelectionOption.RIGHT_PARALLEL -> BentleyRpaIcon.ParkingParallelRight
        ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR -> BentleyRpaIcon.ParkingLightLeft
        ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR -> BentleyRpaIcon.ParkingLightRight
        else -> throw IllegalArgumentException("scenario $option not supported")
    }

    ParkingScenarioButton(
        modifier = modifier,
        icon = icon,
        selected = selected,
        enabled = enabled,
        supported = supported
    ) {
        // Tapping the already selected scenario is ignored, so requestChangeScenario only ever
        // receives a different option.
        if (!selected) {
            requestChangeScenario(option)
        }
    }
}

/**
 * Entry point for the button grid. Every row gets the same sets, flags and callback. An option is
 * clickable only if it is in enabledScenarios and scenarioChanged is false.
 */
@Composable
fun ScenarioSelectionContentOverlay(
    modifier: Modifier,
    supportedScenarios: Set<ScenarioSelectionOption>,
    enabledScenarios: Set<ScenarioSelectionOption>,
    scenarioChanged: Boolean,
    currentSelectedScenario: ScenarioSelectionOption,
    requestChangeScenario: (ScenarioSelectionOption) -> Unit
) {
    // The rows are siblings in this box, placed by their top padding rather than by order. Moving
    // a row means changing its fraction, not its position in this block.
    BoxWithConstraints(modifier = modifier) {
        ParkingScenarioButtonsContentRowTop(
            scope = this,
            supportedScenarios = supportedScenarios,
            enabledScenarios = enabledScenarios,
            scenarioChanged = scenarioChanged,
            currentSelectedScenario = currentSelectedScenario,
            requestChangeScenario = requestChangeScenario
        )

        ParkingScenarioButtonsContentRowMiddle(
            scope = this,
            supportedScenarios = supportedScenarios,
            enabledScenarios = enabledScenarios,
            scenarioChanged = scenarioChanged,
            currentSelectedScenario = currentSelectedScenario,
            requestChangeScenario = requestChangeScenario
        )

        ParkingScenarioButtonsContentRowBottom(
            scope = this,
            supportedScenarios = supportedScenarios,
            enabledScenarios = enabledScenarios,
            scenarioChanged = scenarioChanged,
            currentSelectedScenario = currentSelectedScenario,
            requestChangeScenario = requestChangeScenario
        )
    }
}

@Composable
internal fun ParkingScenarioButtonsContentRowTop(
    scope: BoxWithConstraintsScope,
    supportedScenarios: Set<ScenarioSelectionOption>,
    enabledScenarios: Set<ScenarioSelectionOption>,
    scenarioChanged: Boolean,
    currentSelectedScenario: ScenarioSelectionOption,
    requestChangeScenario: (ScenarioSelectionOption) -> Unit
) {
    scope.run {
        // Top padding scales with the box height: for a maxHeight of 500.dp the row starts about
        // 91.9dp down.
        val verticalSpace = maxHeight * 0.18373072f

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = verticalSpace),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // A perpendicular option that is not supported is left out of the row entirely.
            // SpaceEvenly then spreads the remaining buttons across the width instead of keeping
            // an empty slot. The supported argument inside this branch is therefore always true.
            if (supportedScenarios.contains(ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR)) {
                ParkingScenarioButton(
                    modifier = Modifier.align(Alignment.Top),
                    option = ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR,
                    currentSelectedScenario = currentSelectedScenario,
                    enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR),
                    supported = supportedScenarios.contains(ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR),
                    requestChangeScenario = requestChangeScenario
                )
            }

            // FORWARDS is always composed, so when it is unsupported it stays in place as an
            // invisible slot.
            ParkingScenarioButton(
                modifier = Modifier.align(Alignment.Top),
                option = ScenarioSelectionOption.FORWARDS,
                currentSelectedScenario = currentSelectedScenario,
                enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.FORWARDS),
                supported = supportedScenarios.contains(ScenarioSelectionOption.FORWARDS),
                requestChangeScenario = requestChangeScenario
            )

            if (supportedScenarios.contains(ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR)) {
                ParkingScenarioButton(
                    modifier = Modifier.align(Alignment.Top),
                    option = ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR,
                    currentSelectedScenario = currentSelectedScenario,
                    enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR),
                    supported = supportedScenarios.contains(ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR),
                    requestChangeScenario = requestChangeScenario
                )
            }
        }
    }
}

@Composable
internal fun ParkingScenarioButtonsContentRowMiddle(
    scope: BoxWithConstraintsScope,
    supportedScenarios: Set<ScenarioSelectionOption>,
    enabledScenarios: Set<ScenarioSelectionOption>,
    scenarioChanged: Boolean,
    currentSelectedScenario: ScenarioSelectionOption,
    requestChangeScenario: (ScenarioSelectionOption) -> Unit
) {
    scope.run {
        // For a maxHeight of 500.dp this row starts about 166.2dp down, below the top row.
        val verticalSpace = maxHeight * 0.33239833f

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = verticalSpace),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            ParkingScenarioButton(
                modifier = Modifier,
                option = ScenarioSelectionOption.LEFT_PARALLEL,
                currentSelectedScenario = currentSelectedScenario,
                enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.LEFT_PARALLEL),
                supported = supportedScenarios.contains(ScenarioSelectionOption.LEFT_PARALLEL),
                requestChangeScenario = requestChangeScenario
            )

            // Holds the centre slot so that SpaceEvenly places the two parallel buttons as if the
            // row had three buttons. It also sits directly under the FORWARDS slot of the top row.
            DummyScenarioButton()

            ParkingScenarioButton(
                modifier = Modifier,
                option = ScenarioSelectionOption.RIGHT_PARALLEL,
                currentSelectedScenario = currentSelectedScenario,
                enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.RIGHT_PARALLEL),
                supported = supportedScenarios.contains(ScenarioSelectionOption.RIGHT_PARALLEL),
                requestChangeScenario = requestChangeScenario
            )
        }
    }
}

@Composable
internal fun ParkingScenarioButtonsContentRowBottom(
    scope: BoxWithConstraintsScope,
    supportedScenarios: Set<ScenarioSelectionOption>,
    enabledScenarios: Set<ScenarioSelectionOption>,
    scenarioChanged: Boolean,
    currentSelectedScenario: ScenarioSelectionOption,
    requestChangeScenario: (ScenarioSelectionOption) -> Unit
) {
    scope.run {
        // For a maxHeight of 500.dp the single button starts about 333.8dp down.
        val verticalSpace = maxHeight * 0.6676017f

        // align comes from the BoxWithConstraints scope. It centres the padded box horizontally in
        // the whole overlay, and the button inside stays invisible when BACKWARDS is unsupported.
        Box(
            modifier = Modifier
                .padding(top = verticalSpace)
                .align(Alignment.TopCenter)
        ) {
            ParkingScenarioButton(
                modifier = Modifier,
                option = ScenarioSelectionOption.BACKWARDS,
                currentSelectedScenario = currentSelectedScenario,
                enabled = !scenarioChanged && enabledScenarios.contains(ScenarioSelectionOption.BACKWARDS),
                supported = supportedScenarios.contains(ScenarioSelectionOption.BACKWARDS),
                requestChangeScenario = requestChangeScenario
            )
        }
    }
}
