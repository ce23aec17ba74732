/*
 * Exposes a second FontFamily built from a single font resource registered at the default Normal
 * weight.
 */
@file:JvmName("BentleyTypographyKt")

package de.ixmevex.bentleyui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import de.ixmevex.bentleyui.R

val typographyFontFamily = FontFamily(
    Font(R.font.typography),
)
