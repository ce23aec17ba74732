/*
 * Holds a composable lambda for an item in a lazy list on the missing-preconditions details
 * screen. It draws a centred description with wide padding and a test tag, then a divider indented
 * like list rows. Because it is a top-level value, every list that uses it shares the same lambda
 * instance.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

val preconditionsDescriptionLambda: @Composable LazyItemScope.() -> Unit = {
    BentleyStringText(
        text = composeString(R.string.bluetooth_services_missing_preconditions_description),
        modifier = Modifier
            .padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing36)
            .testTag("bluetooth_services_missing_preconditions_description"),
        textAlign = TextAlign.Center,
        typography = BentleyTypography.labelLight,
    )
    BentleyListIndentDivider()
}
