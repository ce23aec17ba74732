/*
 * Adds Modifier shortcuts that apply symmetric padding from the Spacings scale. The two base
 * functions pad both sides of one axis by the same amount, and each named helper forwards a fixed
 * Spacings value to them. For example, paddingHorizontalMedium adds 16 dp at start and end, 32 dp
 * of width in total.
 */
@file:JvmName("SpacingsKt")

package de.ixmevex.bentleyui.theme

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

fun Modifier.paddingHorizontal(spacing: Dp): Modifier =
    this.padding(horizontal = spacing)

fun Modifier.paddingVertical(spacing: Dp): Modifier =
    this.padding(vertical = spacing)

fun Modifier.paddingHorizontalMedium(): Modifier =
    paddingHorizontal(Spacings.Medium)

fun Modifier.paddingHorizontalSmallMedium(): Modifier =
    paddingHorizontal(Spacings.SmallMedium)

fun Modifier.paddingHorizontalMediumLarge(): Modifier =
    paddingHorizontal(Spacings.MediumLarge)

fun Modifier.paddingVerticalMedium(): Modifier =
    paddingVertical(Spacings.Medium)

fun Modifier.paddingVerticalSmallMedium(): Modifier =
    paddingVertical(Spacings.SmallMedium)

fun Modifier.paddingVerticalLarge(): Modifier =
    paddingVertical(Spacings.Large)

fun Modifier.paddingVerticalHuge(): Modifier =
    paddingVertical(Spacings.Huge)
