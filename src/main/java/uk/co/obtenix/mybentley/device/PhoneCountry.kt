/*
 * Wraps a Locale and a dialling prefix as a selectable entry for a filterable list. The label
 * joins the localized country name with the prefix. Sorting uses only the country name, while
 * equality needs both the locale and the prefix to match.
 */
package uk.co.obtenix.mybentley.device

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.text.Collator
import java.util.Locale
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayCountry

class PhoneCountry(
    val locale: Locale,
    val phonePrefix: String,
    override val isSelected: MutableBindable<Boolean> = mutableBindableOf(false),
) : SelectableFilterListItem<PhoneCountry> {

    override val item: PhoneCountry = this
    /**
     * The prefix is stored without its plus sign, e.g. a country shown as Germany with prefix 49
     * gives the label "Germany (+49)".
     */
    override val label: String = "${locale.localizedDisplayCountry} (+${phonePrefix})"

    /**
     * The prefix plays no part, so two entries for the same country with different prefixes
     * compare as 0 yet are not equal.
     */
    override fun compareTo(other: Any): Int {
        val collator = Collator.getInstance().apply {
            strength = Collator.PRIMARY
        }
        return collator.compare(locale.localizedDisplayCountry, (other as? PhoneCountry)?.locale?.localizedDisplayCountry)
    }

    /**
     * isSelected and label are ignored; only locale and phonePrefix decide.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PhoneCountry) {
            locale == other.locale && phonePrefix == other.phonePrefix
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = locale.hashCode()
        result = 31 * result + phonePrefix.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String {
        return "PhoneCountry(locale=$locale, phonePrefix=$phonePrefix, isSelected=$isSelected)"
    }
}
