/*
 * Wraps a Locale as a selectable entry for a filterable list, labelled with the locale's localized
 * display name. Sorting compares those names and equality compares only the locale.
 */
package uk.co.obtenix.mybentley.device

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.text.Collator
import java.util.Locale
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayName

class Language(
    val locale: Locale,
    override val isSelected: MutableBindable<Boolean> = mutableBindableOf(false),
) : SelectableFilterListItem<Language> {

    override val item: Language = this
    override val label: String = locale.localizedDisplayName

    /**
     * PRIMARY strength ignores accent and case differences, so such names compare as 0; a new
     * collator is built on every call.
     */
    override fun compareTo(other: Any): Int {
        val collator = Collator.getInstance().apply {
            strength = Collator.PRIMARY
        }
        return collator.compare(locale.localizedDisplayName, (other as? Language)?.locale?.localizedDisplayName)
    }

    /**
     * isSelected and label are ignored, so two Language objects with the same locale are equal
     * whatever their selection.
     */
    override fun equals(other: Any?) = locale == (other as? Language)?.locale

    override fun hashCode(): Int {
        return locale.hashCode()
    }

    override fun toString(): String {
        return "Language(locale=$locale, isSelected=$isSelected)"
    }
}
