/*
 * Shows a fixed screen telling the user that VTS activation is pending: an illustration, a title
 * and a bold, centred message, stacked from the top in one column. Nothing here reads state or
 * takes input, so it redraws the same way every time.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

@Composable
fun VTSPendingActivationTabContent() {
    // Padding is applied before verticalScroll, so it stays around the scrolling area rather than
    // scrolling with the content; the scroll keeps the text reachable on small screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacings.spacing24)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A null contentDescription leaves the image out of accessibility services as decorative;
        // defaultMinSize keeps it at least 180dp wide unless the parent allows less.
        Image(
            painter = painterResource(R.drawable.vts_pending_activation_image),
            contentDescription = null,
            modifier = Modifier.defaultMinSize(minWidth = 180.dp)
        )
        VerticalSpacerL()
        BentleyStringText(
            text = R.string.vts_pending_activation_title.composeString(),
            typography = BentleyTypography.h1
        )
        VerticalSpacerM()
        // Unlike the title, this text sets TextAlign.Center explicitly, so multi-line messages are
        // centred line by line.
        BentleyStringText(
            text = R.string.vts_pending_activation_message.composeString(),
            typography = BentleyTypography.content.withFontWeight(FontWeight.Bold),
            textAlign = TextAlign.Center
        )
    }
}
