package uk.co.obtenix.mybentley.theftalarm.vts.ui.address

import android.annotation.SuppressLint
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import org.json.JSONArray
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.Country
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.util.kotlin.asCountry
import uk.co.obtenix.mybentley.util.kotlin.jsonObjectIterator
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayCountry
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank

@SuppressLint("DeprecatedGetString")
class VTSAddressViewModel(
    vtsAssetData: JSONArray?,
    savedCountry: String? = null,
    savedAddress: String = "",
    savedAddressLine2: String = "",
    savedAddressLine3: String = "",
    savedCity: String = "",
    savedPostCode: String = "",
    val vtsRegisterDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel(), SelectableFilterList<Country> {

    // Postcode pattern per country code
    val postcodes: Map<String, String>? by lazy {
        // Null asset data yields a null map, so items is empty and isPostcodeValid always returns
        // false. A repeated countryCode keeps the last pattern, and a missing key makes getString
        // throw JSONException.
        vtsAssetData?.let {
            vtsAssetData.jsonObjectIterator()
                .asSequence()
                .map { Pair(it.getString("countryCode"), it.getString("postCode")) }
                .toMap()
        }
    }

    /**
     * Reading postcodes here forces the lazy JSON parse during construction.
     */
    override val items: List<SelectableFilterListItem<Country>> =
        if (postcodes != null) {
            postcodes!!.keys.map { it.asCountry() }
        } else {
            emptyList()
        }

    /**
     * The saved country code wins; otherwise the preferred country if it is in items; otherwise
     * the default item, which need not be in items.
     */
    private val selectedItem =
        savedCountry
            ?.let { savedCountry.asCountry() }
            ?: items.firstOrNull { it == VTSRegistrationViewModel.getCurrentCountry() }
            ?: VTSRegistrationViewModel.getDefaultCountry()

    override val selectedItemBindable = mutableBindableOf(selectedItem)

    override val filterHint = localizedString(R.string.vts_address_country_search_hint)

    override val headerText = localizedString(R.string.vts_address_country_title)

    /**
     * This is the key used to look up postcodes and the value compared with savedCountry.
     */
    val countryCodeBindable = computedBindable(selectedItemBindable) { selectedItemBindable.value.item.locale.country }

    val localeBindable = computedBindable(selectedItemBindable) { selectedItemBindable.value.item.locale.localizedDisplayCountry }

    val addressBindable = mutableBindableOf(savedAddress)
    val addressLine2Bindable = mutableBindableOf(savedAddressLine2)
    val addressLine3Bindable = mutableBindableOf(savedAddressLine3)
    val cityBindable = mutableBindableOf(savedCity)
    val postcodeBindable = mutableBindableOf(savedPostCode)

    val addressLinesBindable = computedBindable(addressLine2Bindable, addressLine3Bindable) {
        listOfNotNull(
            addressLine2Bindable.value.nullIfBlank(),
            addressLine3Bindable.value.nullIfBlank()
        ).toTypedArray()
    }

    val manualEntryBindable = mutableBindableOf(false)

    private val validBindable =
        computedBindable(addressBindable, cityBindable, postcodeBindable) {
            addressBindable.value.isNotBlank() && cityBindable.value.isNotBlank() && postcodeBindable.value.isNotBlank()
        }

    /**
     * This is true only when a field or the country differs from its saved value, manual entry is
     * off and the form is valid. With no savedCountry, null never equals the country code, so any
     * valid form counts as changed.
     */
    val changedBindable =
        computedBindable(
            addressBindable,
            addressLine2Bindable,
            addressLine3Bindable,
            cityBindable,
            postcodeBindable,
            countryCodeBindable,
            manualEntryBindable
        ) {
            (
                (
                    savedAddress != addressBindable.value
                        || savedAddressLine2 != addressLine2Bindable.value
                        || savedAddressLine3 != addressLine3Bindable.value
                    ) || (
                    savedCity != cityBindable.value
                        || savedPostCode != postcodeBindable.value
                        || savedCountry != countryCodeBindable.value
                    )
                ) && !manualEntryBindable.value && validBindable.value
        }

    val showContinueBindable =
        computedBindable(manualEntryBindable, validBindable) {
            !manualEntryBindable.value && validBindable.value
        }

    fun isPostcodeValid(): Boolean {
        // The pattern is compiled on every call, and matches needs the whole postcode to fit it; a
        // missing map or a missing entry gives false.
        val regex = postcodes?.let { postCodes -> postCodes[selectedItemBindable.value.item.locale.country]?.toRegex() }
        return regex?.matches(postcodeBindable.value) ?: false
    }

    fun dismissManualEntry() {
        manualEntryBindable.value = false
    }

    fun showManualEntry() {
        manualEntryBindable.value = true
    }
}
