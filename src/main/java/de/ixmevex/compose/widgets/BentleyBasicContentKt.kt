/*
 * Compose screen layouts built from the Bentley widgets. One stacks text and optional extra
 * content above a full-width button pinned to the bottom; the other centers an icon over a title
 * on a colored background. Both fill the available size and keep 16 dp horizontal margins from
 * Spacings.
 */
@file:JvmName("BentleyBasicContentKt")

package de.ixmevex.compose.widgets

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings

/**
 * The caller's modifiers are applied first, so they wrap the fill and padding set here; textAlign
 * affects only content, not body.
 */
@Composable
fun BentleyBasicContent(
    content: String,
    modifier: Modifier = Modifier,
    body: @Composable () -> Unit = {},
    textAlign: TextAlign = TextAlign.Justify,
    buttonTitle: String,
    onButtonClick: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Spacings.spacing16),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weight 1 gives this column all the height left after the button is measured, which keeps
        // the button at the bottom however short the text is.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacer2XL()
            BentleyStringText(
                text = content,
                textAlign = textAlign,
                typography = BentleyTypography.content
            )
            body()
        }
        BentleyButton(
            text = buttonTitle,
            modifier = Modifier
                .padding(vertical = Spacings.spacing16)
                .fillMaxWidth(),
            onClick = onButtonClick
        )

    }
}

@Composable
fun BentleyEmptyScreen(
    title: String,
    @DrawableRes iconRes: Int
) {
    // The background comes before the padding, so the color also covers the 16 dp side margins;
    // swapping the two would leave those margins uncolored.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = BentleyTheme.colors.colorSlotY)
            .padding(horizontal = Spacings.spacing16),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BentleyIcon(
            id = iconRes,
            tint = BentleyTheme.colors.colorSlotL
        )
        VerticalSpacerL()
        BentleyStringText(
            text = title,
            textAlign = TextAlign.Center,
            typography = BentleyTypography.h2
        )
    }
}
