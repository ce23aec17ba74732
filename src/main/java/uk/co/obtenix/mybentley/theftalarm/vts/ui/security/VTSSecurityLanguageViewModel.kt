/*
 * Backs a filterable single-select list of SOC contact languages, built from the entry in
 * countries whose code matches the vehicle's registration country. The current selection drives
 * two derived values, a SOC language code and a localized display name, which both update whenever
 * selectedItemBindable changes. items is computed during construction from the country value at
 * that moment, so later changes to vehicleRegistrationCountry do not rebuild it.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.security

import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestionsAndAvailableCountries
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.valueBindableOf
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.Language
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.localeToString
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayName
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.util.kotlin.toLocaleOrNull

class VTSSecurityLanguageViewModel(
    private val countries: SecurityQuestionsAndAvailableCountries,
    val vehicleRegistrationCountry: ValueBindable<String>,
    savedSOCLanguage: String? = null,
    val vtsRegisterDelegate: VTSRegisterDelegate
) : SelectableFilterList<Language>, AndroidViewModel() {
    override val headerText: String =
        resolveString(R.string.vts_security_language_header)
    override val filterHint: String =
        resolveString(R.string.vts_security_language_filter_hint)
    /**
     * Must stay declared above selectedItemBindable, because that initializer searches this list
     * and property initializers run in order.
     */
    override var items: List<SelectableFilterListItem<Language>> = loadItems()
    /**
     * A saved language that parses to a locale always wins, even if it is absent from items;
     * otherwise the preferred language is used if it is listed, else the fallback.
     */
    override val selectedItemBindable: MutableBindable<SelectableFilterListItem<Language>> = mutableBindableOf(
        value = savedSOCLanguage?.toLocaleOrNull()?.let { locale -> Language(locale) }
            ?: items.firstOrNull { it == VTSRegistrationViewModel.getCurrentLanguage() }
            ?: VTSRegistrationViewModel.getDefaultLanguage()
    )

    val socLanguageBindable = valueBindableOf(selectedItemBindable) {
        selectedItemBindable.value
            .item.locale.localeToString()
    }

    val displayNameBindable = valueBindableOf(selectedItemBindable) {
        selectedItemBindable.value
            .item.locale.localizedDisplayName
    }

    /**
     * Unparseable language strings are dropped and duplicate locales collapsed; when no country
     * matches, the list holds only the fallback language, but a matching country whose strings all
     * fail to parse yields an empty list.
     */
    private fun loadItems(): List<SelectableFilterListItem<Language>> {
        return countries.availableCountries
            .find { it.countryCode == vehicleRegistrationCountry.value }
            ?.socContactLanguages
            ?.mapNotNull { languageString -> languageString.toLocaleOrNull() }
            ?.distinct()
            ?.map { locale -> Language(locale) }
            ?: listOf(VTSRegistrationViewModel.getDefaultLanguage())
    }
}
