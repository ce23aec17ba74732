/*
 * Declares a top-level FontFamily from a single font resource, separate from
 * BentleyFonts.fontFamily.
 */
@file:JvmName("BentleyTypographyKt")

package de.ixmevex.compose.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import de.ixmevex.compose.R

val fontFamily: FontFamily = FontFamily(Font(R.font.typography))
