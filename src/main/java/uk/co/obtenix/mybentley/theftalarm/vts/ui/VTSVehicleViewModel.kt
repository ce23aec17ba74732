/*
 * Holds the registration form state: the chosen country, model, color, body type, category and
 * registration number, each seeded from saved values. Country options come from the country codes
 * in the optional JSON asset array. The current pick lives in one selectable-item bindable, which
 * also serves the SelectableFilterList contract. Derived bindables chain off that pick: country
 * code, name and GB flag; then registration validity from the GB flag and number; then the submit
 * and change flags. Screens observe these results instead of recomputing them.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import android.annotation.SuppressLint
import de.ixmevex.bentleyconnector.vehicletracking.VehicleBodyType
import de.ixmevex.bentleyconnector.vehicletracking.VehicleCategoryType
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.derivedBindable
import de.ixmevex.bindables.mutableBindableOf
import org.json.JSONArray
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.Country
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.util.kotlin.buildLocale
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.util.kotlin.asCountry
import uk.co.obtenix.mybentley.util.kotlin.jsonObjectIterator
import uk.co.obtenix.mybentley.util.kotlin.localizedDisplayCountry
import unnamed.VehicleColor

@SuppressLint("DeprecatedGetString")
class VTSVehicleViewModel(
    vtsAssetData: JSONArray?,
    savedModel: String? = null,
    savedColor: VehicleColor? = null,
    savedBodyType: VehicleBodyType? = null,
    savedCategoryType: VehicleCategoryType? = null,
    savedCountry: String,
    savedRegistrationNumber: String = "",
    val vtsRegisterDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel(), SelectableFilterList<Country> {

    companion object {
        /**
         * Reads the countryCode string of every object in the array, in order. A null array gives
         * null rather than an empty list, and an object without that key makes getString throw.
         */
        private fun parseCountryCodes(vts: JSONArray?): List<String>? {
            if (vts != null) {
                val codes = mutableListOf<String>()
                vts.jsonObjectIterator().forEach { jsonObject ->
                    codes.add(jsonObject.getString("countryCode"))
                }

                return codes.toList()
            }

            return null
        }
    }

    override val filterHint: String
        get() = subtitle

    override val headerText: String?
        get() = title

    override val items: List<Country>
        get() = countries

    override val selectedItemBindable: MutableBindable<SelectableFilterListItem<Country>>
        get() = selectedCountry

    private val countryCodes: List<String>? by lazy { parseCountryCodes(vtsAssetData) }

    /**
     * With no asset data the country list is empty, but the initial selection still comes from
     * savedCountry.
     */
    private var countries = countryCodes?.map { it.asCountry() } ?: emptyList()

    private val initialCountry = savedCountry.asCountry()

    /**
     * Backs selectedItemBindable, so replacing its value drives every country-derived bindable
     * below.
     */
    private var selectedCountry: MutableBindable<SelectableFilterListItem<Country>> = mutableBindableOf(initialCountry)

    val title = formatString(R.string.select_country_title)

    val subtitle = formatString(R.string.select_country_hint)

    // ==================================
    // Country Stuff
    // ==================================
    val countryCodeBindable = derivedBindable(selectedItemBindable) {
        getCountryCode()
    }

    val countryNameBindable = derivedBindable(selectedItemBindable) {
        getCountryName()
    }

    val modelBindable = mutableBindableOf(savedModel)

    val colorBindable = mutableBindableOf(savedColor)

    val bodyTypeBindable = mutableBindableOf(savedBodyType)

    val categoryBindable = mutableBindableOf(savedCategoryType)

    val registrationNumberBindable = mutableBindableOf(savedRegistrationNumber)

    val isGbBindable = derivedBindable(selectedItemBindable) {
        isGbCountry()
    }

    /**
     * Only GB requires a number: any other country is valid even with a blank number, while GB
     * with an empty or all-space number is invalid.
     */
    val isRegistrationValidBindable = derivedBindable(isGbBindable, registrationNumberBindable) {
        isRegistrationValid()
    }

    /**
     * Body type and category are not checked here; only model, color and registration validity
     * decide submission.
     */
    val canSubmitBindable = derivedBindable(modelBindable, colorBindable, isRegistrationValidBindable) {
        canSubmit()
    }

    /**
     * Compares against the constructor's saved color, number and country code, so a change to the
     * model alone never counts as a change.
     */
    val hasChangesBindable = derivedBindable(modelBindable, colorBindable, registrationNumberBindable, isRegistrationValidBindable, countryCodeBindable) {
        hasChanges(savedColor, savedRegistrationNumber, savedCountry)
    }

    private fun canSubmit(): Boolean {
        return modelBindable.value != null && colorBindable.value != null && isRegistrationValidBindable.value
    }

    private fun hasChanges(savedColor: VehicleColor?, savedRegistrationNumber: String, savedCountryCode: String): Boolean {
        // For example, with saved country GB and number AB12: switching to a non-GB country with a
        // model and color set gives true even with a blank number. Staying in GB and changing only
        // the model gives false.
        return (savedColor != colorBindable.value || savedRegistrationNumber != registrationNumberBindable.value || savedCountryCode != countryCodeBindable.value) &&
        modelBindable.value != null && colorBindable.value != null && isRegistrationValidBindable.value
    }

    private fun isRegistrationValid(): Boolean {
        return !isGbBindable.value || !registrationNumberBindable.value.isBlank()
    }

    /**
     * True only when the selected country's locale equals the locale built for country GB.
     */
    private fun isGbCountry() = selectedItemBindable.value.item.locale == buildLocale(region = "GB")

    private fun getCountryCode(): String {
        return selectedItemBindable.value.item.locale.country
    }

    private fun getCountryName(): String {
        return selectedItemBindable.value.item.locale.localizedDisplayCountry
    }
}
