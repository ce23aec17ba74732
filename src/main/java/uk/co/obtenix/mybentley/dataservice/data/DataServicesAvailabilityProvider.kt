/*
 * Answers per-vehicle data service questions from one bundled JSON asset: which vehicles have a
 * list of plan locales, and which market countries are excluded. The three lazy properties chain,
 * so the first access to either derived value parses the asset once and later calls reuse it. If
 * the JSON is null, there are no locales and the country list is empty.
 */
package uk.co.obtenix.mybentley.dataservice.data

import java.util.Locale
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.optObject
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromAsset
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.isModelYear26OrNewer

object DataServicesAvailabilityProvider {

    private val unavailableCountries: List<String> by lazy { readUnavailableCountries() }
    private val cubicLocales: JSONObject? by lazy { readCubicLocales() }
    private val json: JSONObject? by lazy { loadDataServiceJson() }

    private fun loadDataServiceJson() = loadJsonObjectFromAsset("assets/dataService.json")

    private fun readCubicLocales() =
        json?.optObject("cubicDataPlansSupportedLocales")

    private fun readUnavailableCountries() =
        json?.decodeJsonArrayList("dataServicesNotAvailableCountries")?.filterNotNull().orEmpty()

    // Picks the locale listed for the vehicle that matches the device language, else the first one listed.
    val Vehicle.localizedName: String?
        get() = vehicleId?.let { id -> cubicLocales?.decodeJsonArrayListOrNull(id)?.filterNotNull() }?.let {
            // Example: with a device language of "de" and a list of ["en_GB", "de_DE"], the result
            // is "de_DE". With "fr" the result is "en_GB", and with an empty list it is null.
            val code = Locale.getDefault().language
            it.find { it.startsWith(code) } ?: it.firstOrNull()
        }

    val Vehicle.isDataServiceAvailable: Boolean
        get() {
            // A null vehicleId or missing locale data counts as false, so the vehicle needs both
            // the model-year check and its own key in the locale object.
            val hasCubicLocales = vehicleId?.let { cubicLocales?.has(it) } ?: false
            return isModelYear26OrNewer && hasCubicLocales
        }

    /**
     * Returns true when the current country code is not in the excluded list, so it is always true
     * when that list is empty.
     */
    fun isOutsideMarketRegion() = !unavailableCountries.contains(MarketRegionManager.getCountryCode())
}
