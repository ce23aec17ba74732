/*
 * Shows the access details footer text as an item of a lazy list, reading the string resource
 * during composition.
 */
package uk.co.obtenix.mybentley.settings.access.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.ixmevex.compose.widgets.BentleyListFooter
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

@Composable
fun LazyItemScope.ItemContent() {
    BentleyListFooter(footerText = composeString(R.string.access_details_footer))
}
