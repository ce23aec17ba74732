/*
 * The groups of markets that roadside assistance numbers are sorted into. Each group stands for one
 * market region of the app and lists that region's country codes, as the bundled market country
 * list gives them; a group whose region is not in that list has no regions.
 */
package uk.co.obtenix.mybentley.assistancecall.domain

import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode

enum class VehicleAssistanceRegionGroup(private val regionCode: RegionCode) {
    EUROPE(RegionCode.EUROPE),
    NORTH_AMERICA(RegionCode.NORTH_AMERICA);

    val regions: List<String>?
        get() = MarketRegionManager.regions.find { it.region == regionCode }?.countries
}
