/*
 * Loads market regions from a bundled JSON asset and maps the current country to one of them. The
 * asset text is read when the object initialises and parsed once. On a China build the parse keeps
 * only the China region, other builds drop it, and MY27 is kept only when its debug preference is
 * on. The country comes from the stored market selection, then the default locale, and is fixed to
 * China's code on a China build.
 */
package uk.co.obtenix.mybentley.util

import java.util.Locale
import kotlinx.serialization.builtins.ListSerializer
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.loadables.jsonConfig
import uk.co.obtenix.mybentley.util.loadables.loadStringFromAsset

object MarketRegionManager {

    private val countriesJson: String? =
        loadStringFromAsset("assets/marketcountries.json")

    private val countriesLazy = lazy {
        loadCountries()
    }

    val regions: List<MarketRegion>
        get() = countriesLazy.value

    /**
     * Evaluated at object initialisation, so it forces the lazy parse at once; it is null when the
     * filtered list lacks the CHINA or EUROPE region.
     */
    private val defaultRegion: MarketRegion? = regions.find {
        it.region == if (BentleyApplication.isChina) {
            RegionCode.CHINA
        } else {
            RegionCode.EUROPE
        }
    }

    fun isSouthKorea(): Boolean = getCountryCode() == RegionCode.SOUTH_KOREA.countryCode

    fun findRegionForCountry(): MarketRegion? {
        val regionCode = getCountryCode()

        // The first region whose country list contains the code wins; a code found in no list
        // returns defaultRegion, which can be null.
        return regions
            .find {
                it.countries.any { country -> country == regionCode }
            } ?: defaultRegion
    }

    fun getCountryCode(): String {
        if (BentleyApplication.isChina) {
            return RegionCode.CHINA.countryCode
        }

        return Preferences.selectedMarketCountry.value ?: Locale.getDefault().country
    }

    fun getLanguageCode(): String {
        return Locale.getDefault().language
    }

    private fun loadCountries(): List<MarketRegion> {
        val regions = countriesJson?.let {
            try {
                jsonConfig.decodeFromString<List<MarketRegion>>(
                    ListSerializer(MarketRegion.serializer()),
                    it
                ).filter { region ->
                    val sameChinaFlavor =
                        BentleyApplication.isChina == (region.region == RegionCode.CHINA)

                    // The debug preference is read only during the single parse, so changing it
                    // later does not alter regions.
                    val my27Enabled = Preferences.Debug.my27CountriesEnabled.value ||
                        region.region != RegionCode.MY27

                    sameChinaFlavor && my27Enabled
                }
            } catch (e: Exception) {
                // Any decoding failure is logged and results in an empty list rather than a thrown
                // exception.
                L.logError(e) { "init(): Failed to decode assets/marketcountries.json." }
                null
            }
        }

        return regions ?: emptyList()
    }
}
