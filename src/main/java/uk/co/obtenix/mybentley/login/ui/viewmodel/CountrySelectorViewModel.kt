/*
 * Backs a country picker. It builds the selectable countries from every market region and
 * preselects the stored market country, or else the default locale's country. It mirrors the
 * current selection's localized name into a UI state flow. Changes flow from selectedItemBindable
 * into uiState through a collector started in init. saveSelectedCountry writes the choice back to
 * Preferences and marks the picker as presented.
 */
package uk.co.obtenix.mybentley.login.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.mutableBindableOf
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.Country
import uk.co.obtenix.mybentley.login.ui.CountrySelectorUiState
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.asCountry
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayCountry

class CountrySelectorViewModel(
    isDismissable: Boolean,
) : AndroidViewModel(),
    SelectableFilterList<Country> {

    /**
     * Computed on first access, which happens during construction when items is initialised.
     */
    private val countries: List<String>? by lazy { fetchCountries() }
    override val items: List<Country> = getCountries()?.map { it.asCountry() } ?: emptyList()
    /**
     * The stored market country wins; if it is unset, the default locale's country code is used,
     * e.g. "GB" for en_GB.
     */
    private val selectedCountry: Country =
        (Preferences.selectedMarketCountry.value ?: Locale.getDefault().country).asCountry()
    override val selectedItemBindable: MutableBindable<SelectableFilterListItem<Country>> =
        mutableBindableOf(selectedCountry)
    override val headerText: String = getStringWithArgs(R.string.country_selector_header)
    override val filterHint: String = getStringWithArgs(R.string.country_selector_filter_hint)
    private val uiState =
        MutableStateFlow(CountrySelectorUiState(isDismissable, selectedCountry.locale.localizedDisplayCountry))
    internal val UiState: StateFlow<CountrySelectorUiState>
        get() = uiState

    /**
     * Runs after all property initialisers above, so selectedItemBindable and uiState already
     * exist when collection starts.
     */
    init {
        observeSelectedItem()
    }

    /**
     * Collection is tied to viewModelScope and ends when the view model is cleared. Each emission
     * replaces only the display name, and isDismissable is kept.
     */
    private fun observeSelectedItem() {
        selectedItemBindable
            .asFlow(notifyImmediately = true)
            .onEach { newCountry ->
                uiState.update {
                    it.copy(selectedCountry = ((newCountry as SelectableFilterListItem<*>).item as Country).locale.localizedDisplayCountry)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Concatenates the countries of all regions in region order; a country listed in two regions
     * appears twice.
     */
    private fun fetchCountries(): List<String> = MarketRegionManager
        .regions
        .flatMap { it.countries }
        .toList()

    /**
     * Stores the country code of the current selection, not its display name.
     */
    fun saveSelectedCountry() {
        Preferences.selectedMarketCountry.value = selectedItemBindable.value.item.locale.country
        Preferences.countrySelectorWasPresented.value = true
    }

    @JvmName("countriesList")
    private fun getCountries() = countries
}
