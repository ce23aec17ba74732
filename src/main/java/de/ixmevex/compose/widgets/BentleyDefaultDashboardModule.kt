/*
 * Renders a full-width dashboard card as one column: a header row that splits its width between
 * the title and an optional icon button, then the description, then a footer that is either the
 * action button or a spacer. Colors come from BentleyTheme and gaps from Spacings. The test tag
 * sits on the outer column, so tests find the whole card.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings

/**
 * Dashboard module with a centered title, an optional icon button, a description
 * and an optional primary action button. Nothing is shown when [visible] is false.
 */
@Composable
public fun BentleyDefaultDashboardModule(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    primaryActionText: String? = null,
    primaryAction: () -> Unit = {},
    testTag: String,
    primaryActionEnabled: Boolean = false,
    visible: Boolean = true,
    iconRes: Int? = null,
    iconContentDescription: String? = null,
    iconAction: () -> Unit = {}
) {
    // Returns before any layout is emitted, so a hidden module takes no space and the caller's
    // modifier is never applied.
    if (!visible) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(color = BentleyTheme.colors.moduleBackground)
            .testTag(testTag)
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = Spacings.spacing16)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width the icon button leaves. With no icon, the
            // title is centered across the full row; with an icon, it is centered in the remaining
            // width to the left of the button.
            BentleyStringText(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Spacings.spacing16),
                textAlign = TextAlign.Center,
                typography = BentleyTypography.h2
            )

            if (iconRes != null) {
                // A null iconContentDescription becomes an empty string, because this parameter
                // takes a non-null String.
                BentleyIconButton(
                    icon = iconRes,
                    onClick = iconAction,
                    color = BentleyTheme.colors.iconButton,
                    contentDescription = iconContentDescription.orEmpty()
                )
            }
        }

        // Only horizontal padding here; the gap below comes from the button's padding or the
        // spacer.
        BentleyStringText(
            text = description,
            modifier = Modifier.padding(horizontal = Spacings.spacing16),
            typography = BentleyTypography.subText
        )

        // Without a primary action a spacer keeps the bottom gap.
        if (primaryActionText != null) {
            // primaryActionEnabled defaults to false, so a caller that passes a text but not the
            // flag gets a disabled button.
            BentleyButton(
                onClick = primaryAction,
                text = primaryActionText,
                modifier = Modifier.padding(all = Spacings.spacing16),
                enabled = primaryActionEnabled
            )
        } else {
            VerticalSpacerM()
        }
    }
}
