/*
 * Wraps a Locale as a selectable entry for a filterable list, labelled with the locale's localized
 * country name. Sorting compares those names and equality compares only the locale.
 */
package uk.co.obtenix.mybentley.device

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.text.Collator
import java.util.Locale
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayCountry

class Country(
    val locale: Locale,
    override val isSelected: MutableBindable<Boolean> = mutableBindableOf(false),
) : SelectableFilterListItem<Country> {

    override val item: Country = this
    override val label: String = locale.localizedDisplayCountry

    /**
     * PRIMARY strength ignores accent and case differences, so names that differ only in those
     * respects compare as 0; a new collator is built on every call.
     */
    override fun compareTo(other: Any): Int {
        val collator = Collator.getInstance().apply {
            strength = Collator.PRIMARY
        }
        return collator.compare(locale.localizedDisplayCountry, (other as? Country)?.locale?.localizedDisplayCountry)
    }

    /**
     * isSelected and label play no part, so a selected and an unselected Country with the same
     * locale are equal.
     */
    override fun equals(other: Any?): Boolean {
        return locale == (other as? Country)?.locale
    }

    override fun hashCode(): Int {
        return locale.hashCode()
    }

    override fun toString(): String {
        return "Country(locale=$locale, isSelected=$isSelected)"
    }
}
