/*
 * Holds one unit option row: its section title, a bindable title, a bindable selected flag and the
 * action to run when it is tapped. It exposes a string id that the list adapter uses to identify
 * the row.
 */
package uk.co.obtenix.mybentley.settings.units.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

class UnitItemViewModel(
    val sectionTitle: String?,
    val title: ValueBindable<String?>,
    val isSelected: ValueBindable<Boolean>,
    val onClick: () -> Unit
) : StringIdentifiable {
    /**
     * A null sectionTitle becomes the text "null" in this concatenation.
     */
    override val id: String
        get() = sectionTitle + title.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnitItemViewModel) return false

        return title == other.title &&
                sectionTitle == other.sectionTitle
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (sectionTitle?.hashCode() ?: 0)
        return result
    }
}
