/*
 * Renders text through BasicText with a style built from a BentleyTypography. It can swap the
 * typography colour for the theme's secondary colour, and it upper-cases the text when the
 * typography is all caps. The String overload wraps its argument in an AnnotatedString and
 * forwards every parameter unchanged, so all styling logic lives in the AnnotatedString overload.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography

@Composable
public fun BentleyText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    useTypographyColor: Boolean = true,
    decoration: TextDecoration? = null,
    textAlign: TextAlign = TextAlign.Center,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
    onTextLayout: (TextLayoutResult) -> Unit = {},
    typography: BentleyTypography = BentleyTypography.smallNormal,
) {
    // When useTypographyColor is false, the typography's own colour is ignored and the theme's
    // secondary colour is used for every character.
    val textColor = if (useTypographyColor) {
        typography.textStyle.color
    } else {
        BentleyTheme.colors.secondaryTextColor
    }

    // merge lets the fields given here override the typography style. A null decoration counts as
    // unspecified, so the typography's decoration survives. textAlign always has a value, so it
    // always wins, and font padding is always switched on.
    var textStyle: TextStyle = typography.textStyle.merge(
        TextStyle(
            color = textColor,
            textDecoration = decoration,
            textAlign = textAlign,
            platformStyle = PlatformTextStyle(includeFontPadding = true),
        ),
    )

    // Upper-casing happens on the AnnotatedString itself, so span styles set by the caller stay
    // attached to their text.
    val displayText = if (typography.allCaps) text.toUpperCase() else text

    BasicText(
        text = displayText,
        modifier = modifier,
        style = textStyle,
        onTextLayout = onTextLayout,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        inlineContent = inlineContent,
    )
}

@Composable
public fun BentleyText(
    text: String,
    modifier: Modifier = Modifier,
    useTypographyColor: Boolean = true,
    decoration: TextDecoration? = null,
    textAlign: TextAlign = TextAlign.Center,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
    onTextLayout: (TextLayoutResult) -> Unit = {},
    typography: BentleyTypography = BentleyTypography.smallNormal,
) {
    // Every argument is passed through as is, so the defaults here must match the AnnotatedString
    // overload to behave the same.
    BentleyText(
        text = AnnotatedString(text),
        modifier = modifier,
        useTypographyColor = useTypographyColor,
        decoration = decoration,
        textAlign = textAlign,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        inlineContent = inlineContent,
        onTextLayout = onTextLayout,
        typography = typography,
    )
}
