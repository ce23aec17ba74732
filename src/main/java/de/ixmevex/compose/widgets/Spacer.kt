/*
 * Gives Compose layouts fixed-size gaps. VerticalSpacer and HorizontalSpacer wrap Spacer with a
 * single height or width modifier. Each sized variant passes one Spacings token to them, so
 * changing a token resizes every spacer that uses it.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import de.ixmevex.compose.theme.Spacings

@Composable
fun VerticalSpacer(height: Dp) {
    // Only the height is constrained and the width is left to measurement, so this spacer
    // separates items stacked in a Column.
    Spacer(modifier = Modifier.height(height))
}

@Composable
fun HorizontalSpacer(width: Dp) {
    Spacer(modifier = Modifier.width(width))
}

/**
 * Vertical sizes rise with the name, from 2XS using spacing4 up to 4XL using spacing60.
 */
@Composable
fun VerticalSpacer2XS() {
    VerticalSpacer(Spacings.spacing4)
}

@Composable
fun VerticalSpacerXS() {
    VerticalSpacer(Spacings.spacing8)
}


@Composable
fun VerticalSpacerS() {
    VerticalSpacer(Spacings.spacing12)
}

@Composable
fun VerticalSpacerM() {
    VerticalSpacer(Spacings.spacing16)
}

@Composable
fun VerticalSpacerL() {
    VerticalSpacer(Spacings.spacing24)
}

@Composable
fun VerticalSpacerXL() {
    VerticalSpacer(Spacings.spacing28)
}

@Composable
fun VerticalSpacer2XL() {
    VerticalSpacer(Spacings.spacing36)
}

@Composable
fun VerticalSpacer3XL() {
    VerticalSpacer(Spacings.spacing40)
}

@Composable
fun VerticalSpacer4XL() {
    VerticalSpacer(Spacings.spacing60)
}

/**
 * The horizontal set mirrors the vertical one but ends at XL, which uses spacing28.
 */
@Composable
fun HorizontalSpacer2XS() {
    HorizontalSpacer(Spacings.spacing4)
}

@Composable
fun HorizontalSpacerXS() {
    HorizontalSpacer(Spacings.spacing8)
}


@Composable
fun HorizontalSpacerS() {
    HorizontalSpacer(Spacings.spacing12)
}

@Composable
fun HorizontalSpacerM() {
    HorizontalSpacer(Spacings.spacing16)
}

@Composable
fun HorizontalSpacerL() {
    HorizontalSpacer(Spacings.spacing24)
}

@Composable
fun HorizontalSpacerXL() {
    HorizontalSpacer(Spacings.spacing28)
}
