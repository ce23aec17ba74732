/*
 * Holds three fixed composable lambdas used as items of a lazy list on the contact-details screen:
 * an intro paragraph padded by Spacings.spacing16 horizontally and Spacings.spacing28 vertically,
 * a section header, and a footer section header. Because they live on a singleton object, each
 * composition reuses the same lambda instances instead of building new ones.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

object ComposableSingletonsAddVehicleContactDetailsFragmentKt {

    val paddedText: @Composable LazyItemScope.() -> Unit = {
        BentleyStringText(
            composeString(R.string.contact_details_intro),
            Modifier.padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing28),
            typography = BentleyTypography.content
        )
    }

    val labelItem: @Composable LazyItemScope.() -> Unit = {
        BentleyListSectionHeader(sectionHeaderTitle = composeString(R.string.contact_details_header))
    }

    val footerLabelItem: @Composable LazyItemScope.() -> Unit = {
        BentleyListSectionHeader(sectionHeaderTitle = composeString(R.string.contact_details_footer_header))
    }
}
