/*
 * Provides empty spacers of fixed size for Compose layouts: one sized by width, one by height, and
 * shorthand variants bound to Spacings values.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import de.ixmevex.bentleyui.theme.Spacings

@Composable
public fun HorizontalSpacer(width: Dp) {
    // Only the width is set, so the height is left to the parent's constraints.
    Spacer(modifier = Modifier.width(width))
}

@Composable
public fun HorizontalSpacerS() { HorizontalSpacer(Spacings.SmallMedium) }

@Composable
public fun HorizontalSpacerM() { HorizontalSpacer(Spacings.Medium) }

@Composable
public fun VerticalSpacer(height: Dp) {
    // Only the height is set, giving a vertical gap, as used between stacked banners.
    Spacer(modifier = Modifier.height(height))
}

@Composable
public fun VerticalSpacerS() { VerticalSpacer(Spacings.SmallMedium) }

@Composable
public fun VerticalSpacerM() { VerticalSpacer(Spacings.Medium) }

@Composable
public fun VerticalSpacerL() { VerticalSpacer(Spacings.Large) }
