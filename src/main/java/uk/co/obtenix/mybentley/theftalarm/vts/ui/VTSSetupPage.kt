/*
 * Shows the VTS setup tab: an illustration, a title and a justified explanation, followed by a
 * full-width button that starts registration. The button presents VTSRegistrationFragment modally
 * through the UIPresenting taken from LocalUIPresenting, and the fragment is built from the same
 * VTSViewModel this composable receives. The whole column scrolls, so the button moves with the
 * content.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

@Composable
fun VTSSetupTabContent(viewModel: VTSViewModel) {
    // The CompositionLocal must be read here during composition; the click lambda only captures
    // the value, because composition locals can't be read from inside onClick.
    val fragment = LocalUIPresenting.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // The inner column carries the larger 24dp padding and centres the image and text, while
        // the button below it uses its own 16dp padding.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(Spacings.spacing24),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.vts_setup_image),
                contentDescription = null,
                modifier = Modifier.defaultMinSize(minWidth = 180.dp)
            )
            VerticalSpacerL()
            BentleyStringText(
                text = R.string.vts_setup_title.composeString(),
                typography = BentleyTypography.h1,
                textAlign = TextAlign.Center
            )
            VerticalSpacerM()
            // Justified rather than centred, so long paragraphs keep straight edges on both sides.
            BentleyStringText(
                text = R.string.vts_setup_message.composeString(),
                typography = BentleyTypography.content.withFontWeight(FontWeight.Bold),
                textAlign = TextAlign.Justify
            )
        }
        // The click handler uses the fragment and viewModel captured at composition time.
        BentleyButton(
            text = R.string.vts_setup_button.composeString(),
            onClick = { openRegistration(fragment, viewModel) },
            modifier = Modifier
                .padding(Spacings.spacing16)
                .fillMaxWidth()
        )
    }
}

/**
 * Passes the tab's VTSViewModel instance to the registration fragment factory, so the modal
 * receives the same model object as this tab.
 */
private fun openRegistration(fragment: UIPresenting, model: VTSViewModel) {
    fragment.presentFragmentModally(VTSRegistrationFragment.newInstance(model))
}
