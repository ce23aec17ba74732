/*
 * Groups the fixed sizes the RPA screens use by component: buttons, spinners, bottom sheet, drive
 * controls, parking scenario, waiting screen and tooltips.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.ui.unit.Dp

/**
 * Reaches code through RPATheme.setCustomDimensionsAndSpacings or LocalRpaDimensions; as a data
 * class, it lets you make a variant set with copy.
 */
data class RpaDimensions(
    val buttonMinHeight: Dp,

    val spinnerBodyCenterSize: Dp,
    val spinnerBodyCenterStrokeSize: Dp,
    val spinnerFooterStartSize: Dp,
    val spinnerFooterStartStrokeSize: Dp,

    val bottomSheetCornerRadius: Dp,

    val driveControlSmallButtonSize: Dp,
    val driveControlParkingButtonSize: Dp,
    val driveControlProgressButtonSize: Dp,

    val parkingScenarioButtonSize: Dp,
    val parkingScenarioButtonBorderWidth: Dp,
    val parkingScenarioCheckSpinnerSize: Dp,

    val waitingScreenSpinnerSize: Dp,

    val tooltipTextWidth: Dp,
    val tooltipAnchorWidth: Dp,
    val tooltipAnchorHeight: Dp,
    val tooltipAnchorStartPadding: Dp,
    val tooltipElevation: Dp
)
