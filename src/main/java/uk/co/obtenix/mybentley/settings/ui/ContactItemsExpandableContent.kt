/*
 * Renders contact entries as a column of list rows, each with the title on the start side and the
 * subtitle on the end side.
 */
package uk.co.obtenix.mybentley.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyListItem
import uk.co.obtenix.mybentley.settings.contact.ui.ContactListItem

@Composable
internal fun ContactItemsExpandableContent(items: List<ContactListItem>) {
    Column {
        for (item in items) {
            // Rows with no action get a plain Modifier, so they are not clickable.
            val itemModifier = item.action?.let { action ->
                Modifier.clickable { action.invoke() }
            } ?: Modifier
            // The divider test compares by equality with items.last(), so any item equal to the
            // last one also loses its divider; an empty list never reaches last().
            BentleyListItem(
                modifier = itemModifier,
                title = item.title,
                titleTypography = BentleyTypography.content,
                content = item.subTitle,
                contentTypography = BentleyTypography.subText,
                // last item should be without divider
                showBottomContent = item != items.last()
            )
        }
    }
}
