/*
 * Supplies the vehicle's roadside assistance numbers. It loads them from a bundled JSON asset,
 * drops unparsable entries and China numbers, then narrows them by market region. If the asset
 * yields nothing, a fixed built-in list is used instead. All of this runs once at construction, so
 * later changes to region or preferences are not picked up.
 */
package uk.co.obtenix.mybentley.assistancecall.data

import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.utility.extensions.toObjectList
import uk.co.obtenix.mybentley.assistancecall.domain.VehicleAssistancePhoneNumber
import uk.co.obtenix.mybentley.assistancecall.domain.VehicleAssistanceRegionGroup
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.loadJsonArrayFromAsset

class VehicleAssistanceCallService(
    mbbVehicle: Vehicle,
    persistenceDelegate: PersistenceDelegate
) : DefaultVehicleAssistanceCallService(
    mbbVehicle,
    persistenceDelegate
) {

    override val isEnabled = true

    /**
     * When this is null, allowedNumbers is null as well and the default numbers apply.
     */
    private val roadsideNumbersJson: JSONArray? =
        loadJsonArrayFromAsset("assets/roadsideassistancenumbers.json")

    private fun parsePhoneNumber(json: JSONObject) = VehicleAssistancePhoneNumber.deserialize(json)

    private val regionGroups = listOf(
        VehicleAssistanceRegionGroup.EUROPE, VehicleAssistanceRegionGroup.NORTH_AMERICA
    )

    private val defaultNumbers = arrayListOf(
        VehicleAssistancePhoneNumber(
            region = "GB",
            flags = "🇬🇧",
            number = "+44 20 7946 0000",
            regionGroup = VehicleAssistanceRegionGroup.EUROPE
        ),
        VehicleAssistancePhoneNumber(
            region = "EU",
            flags = "🇪🇺🇮🇪",
            number = "+49 30 0000000",
            regionGroup = VehicleAssistanceRegionGroup.EUROPE
        ),
        VehicleAssistancePhoneNumber(
            region = "NA",
            flags = "🇺🇸🇨🇦",
            number = "+1 202 555 0100",
            regionGroup = VehicleAssistanceRegionGroup.NORTH_AMERICA
        )
    )

    /**
     * Null input stays null so the caller falls back to the defaults. An empty list, however, is
     * filtered and returned, not replaced by the defaults.
     */
    private fun filteredNumbers(allowed: List<VehicleAssistancePhoneNumber>?): List<VehicleAssistancePhoneNumber>? {
        if (allowed == null) return null
        // With the debug filter on, numbers whose region group lists the current country are kept.
        // If no group lists that country, Europe and North America numbers are used.
        if (Preferences.Debug.regionGroupFilterEnabled.value) {
            val matching = allowed.filter { phoneNumber ->
                phoneNumber.regionGroup?.regions?.contains(MarketRegionManager.getCountryCode()) == true
            }
            if (matching.isEmpty()) {
                return allowed.filter { regionGroups.contains(it.regionGroup) }
            }
            return matching
        } else {
            // With the filter off, South Korea gets only Korean numbers and every other market
            // gets Europe and North America numbers.
            if (MarketRegionManager.isSouthKorea()) {
                return allowed.filter { it.isSouthKoreaNumber() }
            } else {
                return allowed.filter { regionGroups.contains(it.regionGroup) }
            }
        }
    }

    /**
     * This must stay after regionGroups and defaultNumbers and before phoneNumbers, because
     * properties initialize in declaration order.
     */
    private val allowedNumbers =
        roadsideNumbersJson
            ?.toObjectList(::parsePhoneNumber)
            ?.filterNotNull()
            ?.filterNot(VehicleAssistancePhoneNumber::isChinaNumber)

    override val phoneNumbers =
        filteredNumbers(allowedNumbers) ?: defaultNumbers

}
