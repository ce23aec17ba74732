/*
 * Builds the list widgets of a themed Compose UI. Section headers and footers pad and color a
 * single text, and the divider is indented. BentleyListItem stacks an optional title and content
 * in a weighted column, with optional trailing content and a bottom slot that defaults to an
 * indented divider. BentleySingleLineListItem and BentleySimpleActionListItem preset arguments of
 * BentleyListItem. The action item makes the row clickable, colors its text by the enabled flag,
 * and shows a chevron when no icon is given.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.R
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings

/**
 * Minimum height of every BentleyListItem row; wrapped or stacked text can make the row taller
 * than this.
 */
val listItemHeight = 66.dp

@Composable
fun BentleyListSectionHeader(
    modifier: Modifier = Modifier,
    sectionHeaderTitle: String,
) {
    // Background is applied before padding, so the header color fills the padded area while the
    // text sits inset by the spacings.
    BentleyStringText(
        sectionHeaderTitle,
        modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.sectionHeaderBackground)
            .padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing4),
        typography = BentleyTypography.sectionHeader.withFontWeight(FontWeight.Medium)
    )
}

@Composable
fun BentleyListIndentDivider() {
    // The start indent equals BentleyListItem's default horizontal padding, so the divider lines
    // up with the row's text rather than the screen edge.
    Divider(startIndent = Spacings.spacing16)
}

@Composable
fun BentleyListFooter(
    modifier: Modifier = Modifier,
    footerText: String,
) {
    // The top spacing is larger than the bottom, which separates the footer from the rows above
    // it.
    BentleyStringText(
        footerText,
        modifier
            .fillMaxWidth()
            .padding(
                start = Spacings.spacing16,
                end = Spacings.spacing16,
                top = Spacings.spacing24,
                bottom = Spacings.spacing4
            ),
        typography = BentleyTypography.subText.withColor(BentleyTheme.colors.secondaryText)
    )
}

@Composable
fun BentleyListItem(
    modifier: Modifier = Modifier,
    verticalPadding: Dp = Spacings.spacing8,
    horizontalPadding: Dp = Spacings.spacing16,
    title: String? = null,
    titleTypography: BentleyTypography = BentleyTypography.subText,
    content: String? = null,
    contentTypography: BentleyTypography = BentleyTypography.content,
    bottomContent: @Composable () -> Unit = { BentleyListIndentDivider() },
    showBottomContent: Boolean = true,
    singleLine: Boolean = true,
    endContent: (@Composable () -> Unit)? = null
) {
    Column {
        // The caller's modifier comes first in the chain, so a clickable passed in covers the
        // whole row, including its padding and minimum height.
        Row(
            modifier = modifier
                .background(BentleyTheme.colors.background)
                .fillMaxWidth()
                .defaultMinSize(minHeight = listItemHeight)
                .padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column only the width left after endContent is measured,
            // so trailing content keeps its own width and is pushed to the end.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = verticalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // If both title and content are null, the column is empty but the row still keeps
                // listItemHeight.
                if (title != null) {
                    // singleLine limits both texts to one line.
                    BentleyStringText(
                        title,
                        Modifier.testTag("list_item_title"),
                        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                        typography = titleTypography,
                    )
                }
                if (content != null) {
                    BentleyStringText(
                        content,
                        Modifier.testTag("list_item_content"),
                        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                        typography = contentTypography
                    )
                }
            }
            endContent?.let { it() }
        }
        // The bottom content is outside the Row, so horizontalPadding, the background and any
        // clickable modifier do not apply to it.
        if (showBottomContent) {
            bottomContent()
        }
    }
}

@Composable
fun BentleySingleLineListItem(
    modifier: Modifier = Modifier,
    title: String,
    showBottomContent: Boolean = true,
    horizontalPadding: Dp = Spacings.spacing16,
    verticalPadding: Dp = Spacings.spacing16,
    typography: BentleyTypography = BentleyTypography.medium,
    endContent: (@Composable () -> Unit)? = null
) {
    // The title is passed as content rather than title, so it uses the content test tag and
    // contentTypography. Its default vertical padding is spacing16 instead of spacing8.
    BentleyListItem(
        modifier = modifier,
        verticalPadding = verticalPadding,
        horizontalPadding = horizontalPadding,
        content = title,
        showBottomContent = showBottomContent,
        contentTypography = typography,
        endContent = endContent
    )
}

@Composable
fun BentleySimpleActionListItem(
    title: String?,
    content: String? = null,
    enabled: Boolean = true,
    showBottomContent: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Title and content share this color. Because clickable(enabled) ignores taps when enabled is
    // false, the disabled color is the only visible sign.
    val textColor =
        if (enabled) BentleyTheme.colors.accentColor else BentleyTheme.colors.disabledColor
    BentleyListItem(
        modifier = Modifier.clickable(enabled) { onClick() },
        title = title,
        titleTypography = BentleyTypography.content.withColor(textColor),
        content = content,
        contentTypography = BentleyTypography.subText.withColor(textColor),
        showBottomContent = showBottomContent,
        endContent = {
            if (icon != null) {
                icon()
            } else {
                // When no icon is given, the chevron is the fallback, so the action item always
                // has trailing content.
                BentleyIcon(
                    id = R.drawable.default_chevron,
                )
            }
        }
    )
}
