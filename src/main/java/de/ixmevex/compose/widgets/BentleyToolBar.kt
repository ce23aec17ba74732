/*
 * Draws a themed top app bar: BentleyToolbar wraps a centered Material 3 app bar in a Surface that
 * supplies the shadow, shows the title as one all-caps line, and passes the leading icon to
 * NavigationIcon, which crossfades when the icon changes. Callers provide the click handler and
 * optional trailing actions. Edit mode changes the bar's window insets.
 */
package de.ixmevex.compose.widgets

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.ixmevex.compose.theme.BentleyElevations
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography

/**
 * navigationIcon defaults to Back. Passing null leaves the leading slot empty, but
 * onNavigationIconClick is still required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BentleyToolbar(
    title: String,
    modifier: Modifier = Modifier,
    elevated: Boolean = true,
    navigationIcon: NavigationIcon? = NavigationIcon.Back,
    onNavigationIconClick: () -> Unit,
    editModeState: EditModeState? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    editMode: Boolean = false
) {
    val hasActions by remember { mutableStateOf(false) }
    // Both the container and scrolled colors are the theme surface, so the bar keeps its color
    // when content scrolls under it.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = BentleyTheme.colors.surface,
        scrolledContainerColor = BentleyTheme.colors.surface
    )
    // The shadow comes from this Surface, not from the app bar. With elevated = false it is 0.dp.
    Surface(
        modifier = modifier,
        color = BentleyTheme.colors.surface,
        shadowElevation = if (elevated) BentleyElevations.mediumElevation else 0.dp,
    ) {
        CenterAlignedTopAppBar(
            title = {
                BentleyStringText(
                    text = title,
                    maxLines = 1,
                    typography = BentleyTypography.h3.withAllCaps(true)
                )
            },
            navigationIcon = {
                if (navigationIcon != null) {
                    NavigationIcon(
                        icon = navigationIcon,
                        onClick = onNavigationIconClick
                    )
                }
            },
            actions = {
                if (!hasActions) {
                    actions?.invoke(this)
                }
            },
            windowInsets = if (editMode) {
                // WindowInsets(left = 0.dp) leaves every side at zero, so in edit mode the bar
                // gets no system-bar padding. Otherwise the Material default insets apply.
                WindowInsets(left = 0.dp)
            }else {
                TopAppBarDefaults.windowInsets
            },
            colors = colors
        )
    }
}

@Composable
internal fun NavigationIcon(
    icon: NavigationIcon,
    onClick: () -> Unit,
) {
    // Crossfade is keyed on the icon value, so replacing Back with another NavigationIcon fades
    // one button into the other. Both buttons call the same onClick.
    Crossfade(targetState = icon, label = "") { icon ->
        BentleyIconButton(
            icon = icon.iconRes,
            onClick = onClick,
            contentDescription = ""
        )
    }
}
