/*
 * Renders the RPC settings screen from an RPCSettingsViewModel: a slider with its formatted value,
 * and a zone control switch that, when on, reveals a two-by-two grid of zone cards. The feature
 * availability reported by the view model decides which sections appear. The zone control flag is
 * observed as Compose state, so the grid follows the switch. User input goes straight back to the
 * view model: the switch calls toggleZoneControl, and each card calls toggle on its own
 * ZoneSetting. ZoneSettingCard draws one zone, or an empty box with the same modifier when that
 * zone has no setting.
 */
package uk.co.obtenix.mybentley.rpc.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleySlider
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel.ZoneSetting
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel.ZoneSettingPosition
import uk.co.obtenix.mybentley.util.kotlin.composeString

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RPCSettings(settingsViewModel: RPCSettingsViewModel) {
    // Observed once at the top so that the switch's checked value and the grid condition both read
    // the same state.
    val zoneControlEnabledObservable = settingsViewModel.zoneControlEnabled.observeAsState()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The slider section and its spacer appear only when the feature list reports the slider
        // as available; otherwise the zone section starts at the top of the column.
        if (settingsViewModel.climaterCapabilities.targetTemperatureSupported) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                BentleyStringText(composeString(R.string.rpc_settings_slider_title))
                // The label shows the shared formatter applied to the slider's current value, so
                // it matches the value the slider holds during this composition.
                BentleyStringText(
                    RPCSettingsViewModel.formatSliderValue(
                        settingsViewModel.sliderState.value
                    )
                )
            }
            BentleySlider(
                sliderState = settingsViewModel.sliderState,
                modifier = Modifier.padding(horizontal = Spacings.spacing8),
            )
            VerticalSpacerM()
        }
        if (settingsViewModel.climaterCapabilities.hasSupportedZoneSettingPositions) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BentleyStringText(
                    text = composeString(R.string.rpc_settings_zone_control_title),
                )
                // The switch never sets the value itself; it asks the view model to toggle, and
                // the checked state then follows the observed flag.
                BentleySwitch(
                    checked = zoneControlEnabledObservable.value,
                    onCheckedChange = { settingsViewModel.toggleZoneControl() },
                )
            }
            VerticalSpacerM()
            // Cards are composed only while zone control is on, so switching it off removes the
            // whole grid.
            if (zoneControlEnabledObservable.value) {
                // Weight comes from the outer column scope and is shared by all zone cards
                val zoneCardModifier = Modifier.weight(1f)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Each card looks up its setting by position with firstOrNull. A null list or
                    // a missing position gives null, and the card then draws an empty placeholder;
                    // if two settings share a position, the first one in the list is used.
                    ZoneSettingCard(
                        setting = settingsViewModel.zoneSettings?.firstOrNull {
                            it.position == ZoneSettingPosition.FRONT_LEFT
                        },
                        modifier = zoneCardModifier
                    )
                    ZoneSettingCard(
                        setting = settingsViewModel.zoneSettings?.firstOrNull {
                            it.position == ZoneSettingPosition.FRONT_RIGHT
                        },
                        modifier = zoneCardModifier
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    ZoneSettingCard(
                        setting = settingsViewModel.zoneSettings?.firstOrNull {
                            it.position == ZoneSettingPosition.REAR_LEFT
                        },
                        modifier = zoneCardModifier
                    )
                    ZoneSettingCard(
                        setting = settingsViewModel.zoneSettings?.firstOrNull {
                            it.position == ZoneSettingPosition.REAR_RIGHT
                        },
                        modifier = zoneCardModifier
                    )
                }
            }
        }
    }
}

@Composable
fun ZoneSettingCard(
    setting: ZoneSetting?,
    modifier: Modifier,
) {
    // The null case still emits a Box with the caller's modifier, so an absent zone keeps its slot
    // and the other card in the row does not shift.
    setting?.let {
        val colors = BentleyTheme.colors
        // A click hands the change to the setting itself; the icon tint and text state below read
        // isActive during each composition.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier
                .background(color = colors.moduleBackground)
                .clickable(
                    role = Role.Button,
                    onClick = { it.toggle() },
                )
                .padding(all = Spacings.spacing4),
        ) {
            // Active zones get the theme's active icon color and inactive ones the inactive color.
            // The image has no content description, so the position text below carries the
            // meaning.
            Image(
                painter = painterResource(
                    id = R.drawable.ic_rpc_zone
                ),
                contentDescription = null,
                colorFilter = ColorFilter.tint(
                    if (it.on)
                        colors.iconTint
                    else colors.disabledColor
                )
            )
            // The position text is shown disabled while the zone is inactive, matching the icon
            // tint.
            BentleyStringText(
                text = it.position.displayName(),
                textAlign = TextAlign.Center,
                modifier = Modifier.alpha(if (it.on) 1f else 0.5f)
            )
        }
    } ?: Box(modifier = modifier)
}
