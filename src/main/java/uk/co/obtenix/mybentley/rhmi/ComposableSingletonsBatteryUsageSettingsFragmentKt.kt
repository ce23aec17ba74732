/*
 * Supplies the two composable bodies of the battery usage settings screen.
 * `batteryUsageSettingsContent` observes the power settings state from `Permissions` and shows an
 * icon and a description. While that state equals `Restricted`, it also shows
 * `restrictedBatteryUsageHint`, which fades out when the state changes. The hint's button asks the
 * system to ignore battery optimizations, using the application context, so it needs no activity.
 */
package uk.co.obtenix.mybentley.rhmi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.PowerSettingsBindable
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.permissions.Permissions
import uk.co.obtenix.mybentley.util.requestIgnoreBatteryOptimizations

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsBatteryUsageSettingsFragmentKt {
    // Shown while the app's battery usage is restricted, with a button leading to the system settings.
    val restrictedBatteryUsageHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            VerticalSpacerM()
            BentleyStringText(
                text = composeString(R.string.battery_usage_restricted_hint),
                typography = BentleyTypography.content,
            )
            VerticalSpacerM()
            // A weighted spacer takes up all height left in the full-size column, so the button
            // sits at the bottom whatever the length of the hint text.
            Spacer(modifier = Modifier.weight(1f))
            // The click goes through the application context rather than a composition-local one,
            // so the request works the same from any host of this lambda.
            BentleyButton(
                onClick = { ApplicationContextProvider.applicationContext.requestIgnoreBatteryOptimizations() },
                text = composeString(R.string.battery_usage_open_settings),
            )
        }
    }

    /**
     * Reading the state through a delegate makes this lambda recompose each time
     * `Permissions.powerSettings` changes, which re-evaluates the visibility check below.
     */
    val batteryUsageSettingsContent: @Composable () -> Unit = {
        val batteryUsage by Permissions.powerSettings.observeAsState()
        Column(
            modifier = Modifier.padding(
                start = Spacings.spacing16,
                top = Spacings.spacing24,
                end = Spacings.spacing16,
                bottom = Spacings.spacing16,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BentleyIcon(R.drawable.ic_battery_usage)
            VerticalSpacer2XL()
            BentleyStringText(
                text = composeString(R.string.battery_usage_settings_description),
                typography = BentleyTypography.content,
            )
            // Only `exit` is set, so appearing uses `AnimatedVisibility`'s default enter
            // transition. The hint content is the shared singleton lambda, not a new one per
            // recomposition.
            AnimatedVisibility(
                visible = batteryUsage == PowerSettingsBindable.BatteryUsage.Restricted,
                exit = fadeOut(),
                content = restrictedBatteryUsageHint,
            )
        }
    }
}
