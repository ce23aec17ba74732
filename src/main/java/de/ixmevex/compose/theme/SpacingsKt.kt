/*
 * Modifier extensions that pad one axis only, with each fixed-size variant delegating to
 * horizontalPadding or verticalPadding with a value from Spacings.
 */
@file:JvmName("SpacingsKt")

package de.ixmevex.compose.theme

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * The same amount is applied to both left and right, and chaining this with verticalPadding adds
 * to it rather than replacing it.
 */
fun Modifier.horizontalPadding(spacing: Dp) = padding(horizontal = spacing)
fun Modifier.horizontalPadding36() = horizontalPadding(Spacings.spacing36)
fun Modifier.horizontalPadding40() = horizontalPadding(Spacings.spacing40)
fun Modifier.horizontalPadding24() = horizontalPadding(Spacings.spacing24)
fun Modifier.horizontalPadding16() = horizontalPadding(Spacings.spacing16)
fun Modifier.horizontalPadding12() = horizontalPadding(Spacings.spacing12)

fun Modifier.verticalPadding(spacing: Dp) = padding(vertical = spacing)
fun Modifier.verticalPadding4() = verticalPadding(Spacings.spacing4)
fun Modifier.verticalPadding8() = verticalPadding(Spacings.spacing8)
