/*
 * Backs the vehicle-tracking phone-number screen by combining a country list parsed from a JSON
 * asset array, the selected country and a national number into derived prefix, full-number and
 * PhoneNumber bindables. The starting country is the saved number's country if its prefix is
 * known, otherwise the list entry matching the device locale, otherwise a default item. An editing
 * flag and the entered number drive the save and submit enable states. A per-number 30-second
 * cooldown blocks repeated requests.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.phone

import android.annotation.SuppressLint
import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumber
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.derivedBindableOf
import java.time.Duration
import java.time.OffsetDateTime
import java.util.Locale
import org.json.JSONArray
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.PhoneCountry
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.ui.cooldownDialog.CooldownDetails
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.buildLocale
import uk.co.obtenix.mybentley.util.kotlin.inFuture
import uk.co.obtenix.mybentley.util.kotlin.jsonObjectIterator
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.resourceString

@SuppressLint("DeprecatedGetString")
class VTSPhoneViewModel(
    vtsAssetData: JSONArray?,
    val vin: String,
    private val savedPhoneNumber: PhoneNumber? = null,
    val vtsRegisterDelegate: VTSRegisterDelegate? = null,
    val vtsEditDelegate: (() -> Unit)? = null
) : AndroidViewModel(),
    SelectableFilterList<PhoneCountry> {

    /**
     * Both lookup maps are null when the asset array is null, which leaves items empty and makes
     * the saved and locale lookups fall through.
     */
    private val countryCodeToPrefix: Map<String, String>? by lazy { buildCountryCodeToPrefix(vtsAssetData) }

    /**
     * When several entries share a mobilePrefix, the later entry's countryCode wins, e.g. two
     * entries with prefix "1" keep the second country.
     */
    private val prefixToCountryCode: Map<String, String>? by lazy { buildPrefixToCountryCode(vtsAssetData) }

    /**
     * The list keeps asset order because mutableMapOf keeps insertion order, and a repeated
     * countryCode keeps only its last prefix.
     */
    override val items: List<SelectableFilterListItem<PhoneCountry>> = countryCodeToPrefix?.map { (countryCode, prefix) ->
        PhoneCountry(locale = buildLocale(region = countryCode), phonePrefix = prefix)
    } ?: emptyList()

    private val savedCountry: PhoneCountry? = savedPhoneNumber?.let {
        // A saved prefix missing from the asset data yields null, so selection falls back to the
        // locale or default country.
        prefixToCountryCode?.get(it.countryCode)?.let { countryCode ->
            PhoneCountry(locale = buildLocale(region = countryCode), phonePrefix = it.countryCode)
        }
    }

    private val localeCountry: PhoneCountry? = countryCodeToPrefix?.get(Locale.getDefault().country)?.let {
        PhoneCountry(VTSRegistrationViewModel.getCurrentLocale(), it)
    }

    /**
     * Example: with no saved number and a device country found in the asset data, the list entry
     * equal to localeCountry is selected.
     */
    private val selectedItem: SelectableFilterListItem<PhoneCountry> = savedCountry ?: items.firstOrNull {
        it == localeCountry
    } ?: VTSRegistrationViewModel.getDefaultPhoneCountry()

    override val selectedItemBindable = bindableOf<SelectableFilterListItem<PhoneCountry>>(selectedItem)

    override val headerText = resourceString(R.string.vts_phone_country_header)

    override val filterHint = resourceString(R.string.vts_phone_country_filter_hint)

    /**
     * Recomputed whenever the selection changes, so the full number and PhoneNumber below follow
     * the chosen country.
     */
    private val prefixBindable: ValueBindable<String> = derivedBindableOf(selectedItemBindable) {
        selectedItemBindable.value.item.phonePrefix
    }
    val nationalNumberBindable: MutableBindable<String> = bindableOf(savedPhoneNumber?.subscriberNumber ?: "")
    /**
     * Example: prefix "44" and national number "7700900123" give "+447700900123".
     */
    val fullNumberBindable: ValueBindable<String> = derivedBindableOf(prefixBindable, nationalNumberBindable) {
        "+${prefixBindable.value}${nationalNumberBindable.value}"
    }
    val phoneNumberBindable: ValueBindable<PhoneNumber> = derivedBindableOf(prefixBindable, nationalNumberBindable) {
        PhoneNumber(countryCode = prefixBindable.value, subscriberNumber = nationalNumberBindable.value)
    }

    /**
     * With no saved number, either comparison is true against null, so the result depends only on
     * validity.
     */
    fun hasPendingChanges() = (savedPhoneNumber?.countryCode != prefixBindable.value || savedPhoneNumber?.subscriberNumber != nationalNumberBindable.value) && isPhoneNumberValid()

    /**
     * Validates the full international string against the selected country's region code.
     */
    fun isPhoneNumberValid() = PhoneNumberManager.isValidNumber(fullNumberBindable.value, selectedItemBindable.value.item.locale.country)

    val editingBindable: MutableBindable<Boolean> = bindableOf(false)

    /**
     * Save stays disabled while editing or while the national number is blank or whitespace.
     */
    val saveEnabledBindable: ValueBindable<Boolean> = derivedBindableOf(editingBindable, nationalNumberBindable) {
        !editingBindable.value && nationalNumberBindable.value.isNotBlank()
    }
    val submitEnabledBindable: ValueBindable<Boolean> = derivedBindableOf(editingBindable, phoneNumberBindable) {
        // Submit additionally requires the entered PhoneNumber to differ from the saved one.
        savedPhoneNumber != phoneNumberBindable.value && !editingBindable.value && nationalNumberBindable.value.isNotBlank()
    }

    fun cancelEditing() {
        editingBindable.value = false
    }

    fun updateFromPhoneNumber(
        phoneNumber: String,
        defaultRegion: String?
    ) {
        val countryCode = PhoneNumberManager.formatCountryCode(
            phoneNumber,
            defaultRegion
        )

        val dialing = PhoneNumberManager.formatForDialing(
            phoneNumber,
            defaultRegion
        )

        val formatted = PhoneNumberManager.formatNumber(
            phoneNumber,
            defaultRegion
        )

        // All three lookups must succeed; otherwise the current country and number stay unchanged.
        if (formatted != null && countryCode != null && dialing != null) {

            // Setting the selection also updates prefixBindable and both derived number bindables.
            selectedItemBindable.value = PhoneCountry(buildLocale(region = dialing), countryCode.toString())
            nationalNumberBindable.value = formatted
        }
    }

    fun startEditing() {
        editingBindable.value = true
    }

    // Per national number, the time until which a new request is blocked.
    private val cooldownExpiries = mutableMapOf<String, OffsetDateTime>()

    /**
     * With no entry for the current number, the expiry is the current time, so isCoolingDown
     * reports false.
     */
    val cooldownExpiry: OffsetDateTime get() = cooldownExpiries[nationalNumberBindable.value] ?: nowOffsetDateTime

    fun startCooldown() {
        // Keyed by national number alone, so changing only the country keeps the same cooldown,
        // and calling again restarts the 30 seconds.
        cooldownExpiries[nationalNumberBindable.value] = nowOffsetDateTime.plus(Duration.ofSeconds(30))
    }

    val cooldownDetails: CooldownDetails
        get() = CooldownDetails(
            resourceString(R.string.vts_phone_cooldown_title),
            resourceString(R.string.vts_phone_cooldown_message),
            cooldownExpiry,
            DurationUnit.Second,
            1
        )

    val isCoolingDown: Boolean get() = cooldownExpiry.inFuture

    companion object {
        // getString throws a JSON exception when an entry lacks countryCode or mobilePrefix, so
        // one malformed entry aborts building the map.
        private fun buildCountryCodeToPrefix(array: JSONArray?): Map<String, String>? = array?.let {
            val map = mutableMapOf<String, String>()
            for (json in it.jsonObjectIterator()) {
                map[json.getString("countryCode")] = json.getString("mobilePrefix")
            }
            map
        }

        private fun buildPrefixToCountryCode(array: JSONArray?) = array?.let {
            val map = mutableMapOf<String, String>()
            for (json in it.jsonObjectIterator()) {
                map[json.getString("mobilePrefix")] = json.getString("countryCode")
            }
            map
        }
    }
}
