/*
 * Shows a dimming overlay that tells the user the flow must run fullscreen, with a Close button
 * that hands control back through onClose. NotFullscreenOverlay stacks two centered messages and
 * the button in a Column. The caller's modifier sets where the overlay sits and how big it is. All
 * text goes through RegularText, which fixes every Text parameter so surrounding styles barely
 * change the look.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.theme.RPATheme

@Composable
internal fun NotFullscreenOverlay(modifier: Modifier, onClose: () -> Unit) {

    // The background is applied before the padding, so the 75% black dim also fills the padded
    // edges. Content inside is centered horizontally.
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = .75f))
            // Consumes clicks so they don't reach the content below the overlay.
            .clickable { }
            .padding(horizontal = RPATheme.Spacings.Small),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RegularText(
            modifier = Modifier.padding(bottom = RPATheme.Spacings.Small),
            text = "The Remote Park Assist flow has to be presented fullscreen in order to work properly.",
            fontSize = 24.sp
        )
        RegularText(
            modifier = Modifier.padding(bottom = RPATheme.Spacings.Small),
            text = "Hint: the app bar must be part of the RPAScreen as well!",
            fontSize = 18.sp
        )
        // The button handles its own taps, so its clicks reach onClose rather than the Column's
        // empty clickable.
        Button(onClick = {
            onClose.invoke()
        }, enabled = true) {
            RegularText(modifier = Modifier, text = "Close")
        }
    }
}

/**
 * With the default Color.Unspecified, Material Text takes its color from the style or the local
 * content color. The explicit fontSize and textAlign override the style.
 */
@Composable
private fun RegularText(
    modifier: Modifier,
    text: String,
    fontSize: TextUnit = 16.sp,
    color: Color = Color.Unspecified,
    textAlign: TextAlign = TextAlign.Center
) {
    // softWrap with maxLines Int.MAX_VALUE lets long messages wrap over as many lines as needed.
    // Clip only cuts text when the height is constrained.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = FontStyle.Normal,
        fontWeight = FontWeight.Normal,
        fontFamily = null,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = null,
        textAlign = textAlign,
        lineHeight = TextUnit.Unspecified,
        overflow = TextOverflow.Clip,
        softWrap = true,
        maxLines = Int.MAX_VALUE,
        onTextLayout = { },
        style = TextStyle.Default
    )
}
