/*
 * Holds the form state for up to two extra phone numbers, each with its own dialling country.
 * Country-to-prefix pairs are read from the asset JSON array into two maps. These maps seed the
 * country list and turn the prefixes of saved numbers back into countries. Each
 * AdditionalPhoneNumber derives its prefix, full number, validity and PhoneNumber from the
 * selected country and the typed digits, and the view model combines the two into numbers,
 * canSubmit and hasChanges. markEdited sets per-slot error flags that block submission until
 * resetFirstEdited or resetSecondEdited clears them.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers

import android.annotation.SuppressLint
import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumber
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.mutableBindableOf
import java.util.Locale
import org.json.JSONArray
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.PhoneCountry
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.util.kotlin.buildLocale
import uk.co.obtenix.mybentley.util.kotlin.getLocalizedString
import uk.co.obtenix.mybentley.util.kotlin.jsonObjectIterator

/**
 * Every argument may be absent. With no asset data the country list is empty and both slots start
 * at the fallback country, and a slot with no saved number starts with empty digits.
 */
@SuppressLint("DeprecatedGetString")
class VTSAdditionalNumbersViewModel(
    vtsAssetData: JSONArray?,
    val savedPhoneNumber1: PhoneNumber? = null,
    val savedPhoneNumber2: PhoneNumber? = null,
    val registerDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel() {

    /**
     * Maps ISO country code to mobile prefix. Though lazy, it is read during construction by
     * countries and defaultCountry, so it must stay declared above them.
     */
    private val countryCodes by lazy {
        vtsAssetData?.let { parseCountryCodes(it) }
    }

    /**
     * This is the reverse map, from prefix to country code, and it is only used to resolve the
     * prefix of a saved number.
     */
    private val prefixToCountryCode by lazy {
        vtsAssetData?.let { parsePrefixes(it) }
    }

    private val countries: List<PhoneCountry> = countryCodes?.map { (key, value) ->
        PhoneCountry(buildLocale(region = key), value)
    } ?: emptyList()

    /**
     * Null when there is no saved number or when its prefix is not in the asset data.
     */
    val savedCountry1 = savedPhoneNumber1?.let { phoneNumber ->
        prefixToCountryCode?.get(phoneNumber.countryCode)?.let { countryName ->
            PhoneCountry(buildLocale(region = countryName), phoneNumber.countryCode)
        }
    }

    val savedCountry2 = savedPhoneNumber2?.let { phoneNumber ->
        prefixToCountryCode?.get(phoneNumber.countryCode)?.let { countryName ->
            PhoneCountry(buildLocale(region = countryName), phoneNumber.countryCode)
        }
    }

    /**
     * Looks up the device region, for example "DE", to get its prefix, and is null if that region
     * is not in the asset data.
     */
    val defaultCountry = countryCodes?.get(Locale.getDefault().country)?.let {
        PhoneCountry(VTSRegistrationViewModel.getCurrentLocale(), it)
    }

    /**
     * The choice falls through in order: the saved number's country, then a list entry equal to
     * defaultCountry, then the fallback from VTSRegistrationViewModel.
     */
    val firstSelectedItem = savedCountry1 ?: countries.find { it == defaultCountry } ?: VTSRegistrationViewModel.getDefaultPhoneCountry()
    val secondSelectedItem = savedCountry2 ?: countries.find { it == defaultCountry } ?: VTSRegistrationViewModel.getDefaultPhoneCountry()

    /**
     * Both slots must be built after countries is set, because each one reads it as its item list.
     */
    val firstNumber = AdditionalPhoneNumber(firstSelectedItem, savedPhoneNumber1)
    val secondNumber = AdditionalPhoneNumber(secondSelectedItem, savedPhoneNumber2)

    /**
     * A two-element list of nullable PhoneNumbers, which also serves as the change trigger for
     * canSubmit and hasChanges.
     */
    val numbers = bindableOf(firstNumber.phoneNumberBindable, secondNumber.phoneNumberBindable) {
        listOf(firstNumber.phoneNumberBindable.value, secondNumber.phoneNumberBindable.value)
    }

    /**
     * Set by markEdited when a slot holds invalid digits. While either flag is true, canSubmit and
     * hasChanges are false.
     */
    val firstEdited = mutableBindableOf(false)
    val secondEdited = mutableBindableOf(false)
    /**
     * True when no slot is flagged and at least one slot has non-blank digits, so digits "" and
     * "123" with no flags give true.
     */
    val canSubmit: ValueBindable<Boolean> = bindableOf(firstEdited, secondEdited, numbers) {
        !firstEdited.value && !secondEdited.value && (firstNumber.phoneDigits.value.isNotBlank() || secondNumber.phoneDigits.value.isNotBlank())
    }

    /**
     * Compares only the subscriber digits against the saved ones, with a missing saved number
     * treated as "", so changing the country while keeping the same digits leaves it false.
     */
    val hasChanges: ValueBindable<Boolean> = bindableOf(firstEdited, secondEdited, numbers) {
        val first = savedPhoneNumber1?.run { subscriberNumber } ?: ""
        val second = savedPhoneNumber2?.run { subscriberNumber } ?: ""
        (first != firstNumber.phoneDigits.value || second != secondNumber.phoneDigits.value) &&
        !firstEdited.value && !secondEdited.value
    }

    fun resetFirstEdited() {
        firstEdited.value = false
    }

    fun resetSecondEdited() {
        secondEdited.value = false
    }

    /**
     * Only ever sets flags and never clears them, and an empty slot is not flagged.
     */
    fun markEdited() {
        if (firstNumber.phoneDigits.value.isNotEmpty() && !firstNumber.validBindable.value) {
            firstEdited.value = true
        }
        if (secondNumber.phoneDigits.value.isNotEmpty() && !secondNumber.validBindable.value) {
            secondEdited.value = true
        }
    }

    // True when every entered number is valid and the other one is valid or empty, or when both are empty.
    val isInvalid get() =
        firstNumber.validBindable.value && secondNumber.phoneDigits.value.isEmpty() ||
                secondNumber.validBindable.value && firstNumber.phoneDigits.value.isEmpty() ||
                firstNumber.validBindable.value && secondNumber.validBindable.value ||
                firstNumber.phoneDigits.value.isEmpty() && secondNumber.phoneDigits.value.isEmpty()

    // Same as isInvalid, except that two empty numbers do not count.
    val hasMismatch get() =
        firstNumber.validBindable.value && secondNumber.phoneDigits.value.isEmpty() ||
                secondNumber.validBindable.value && firstNumber.phoneDigits.value.isEmpty() ||
                firstNumber.validBindable.value && secondNumber.validBindable.value

    private fun parseCountryCodes(vtsAssetData: JSONArray): Map<String, String>? {
        val countries: MutableMap<String, String> = mutableMapOf()

        // getString throws JSONException when an entry lacks either key, and a repeated country
        // code keeps the last prefix seen.
        vtsAssetData.jsonObjectIterator().forEach { jsonObject ->
            countries[jsonObject.getString("countryCode")] = jsonObject.getString("mobilePrefix")
        }

        return countries
    }

    private fun parsePrefixes(vtsAssetData: JSONArray): Map<String, String>? {
        val prefixes: MutableMap<String, String> = mutableMapOf()

        // When several countries share a prefix the last entry wins, and saved numbers resolve to
        // that country.
        vtsAssetData.jsonObjectIterator().forEach { jsonObject ->
            prefixes[jsonObject.getString("mobilePrefix")] = jsonObject.getString("countryCode")
        }

        return prefixes
    }

    /**
     * Inner so that it can read the outer countries list. One instance backs each country picker
     * and digit field.
     */
    inner class AdditionalPhoneNumber(
        initialPhoneCountry: SelectableFilterListItem<PhoneCountry>,
        savedPhoneNumber: PhoneNumber?
    ) :
        SelectableFilterList<PhoneCountry> {

        override val headerText: String = getLocalizedString(R.string.phone_country_list_title)

        override val filterHint: String = getLocalizedString(R.string.phone_country_list_hint)

        override val items: List<PhoneCountry> = countries

        override val selectedItemBindable = mutableBindableOf(initialPhoneCountry)

        val countryCode = bindableOf(selectedItemBindable) {
            selectedItemBindable.value.item.phonePrefix
        }

        val phoneDigits = mutableBindableOf(savedPhoneNumber?.subscriberNumber ?: "")

        /**
         * For prefix "49" and digits "1512345678" this yields "+491512345678".
         */
        val fullNumber = bindableOf(countryCode, phoneDigits) { "+" + countryCode.value + phoneDigits.value }

        fun formatPhoneNumber() = VTSRegistrationViewModel.formatPhoneNumber(countryCode.value, phoneDigits.value)

        /**
         * Recomputed only when fullNumber changes, although the check also reads the region of the
         * selected country.
         */
        val validBindable = bindableOf(fullNumber) { PhoneNumberManager.isValidNumber(fullNumber.value, selectedItemBindable.value.item.locale.country) }

        /**
         * Null while no digits are entered, so an empty slot contributes null to numbers.
         */
        val phoneNumberBindable = bindableOf(countryCode, phoneDigits) {
            if (phoneDigits.value.isNotEmpty()) PhoneNumber(countryCode.value, phoneDigits.value) else null
        }
    }
}
