/*
 * Holds the vehicle for the data-services screen, derives a support page URI from the market
 * region, and exposes the vehicle's display name as its identifier.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.net.Uri
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode
import uk.co.obtenix.mybentley.vehicle.Vehicle

class DataServiceViewModel(val vehicle: Vehicle) : AndroidViewModel() {

    // Support site path segment for the current market region
    private val regionPath: String =
        when (MarketRegionManager.findRegionForCountry()?.region) {
            RegionCode.NORTH_AMERICA -> "na/en"
            RegionCode.CHINA -> "cn/zh_hans"
            else -> "eu/en"
        }

    /**
     * Built once at construction with the https scheme; for example, a North American region
     * yields the path na/en/support-brand/data-services.html, while an unknown or null region uses
     * eu/en.
     */
    val supportUri: Uri = Uri.Builder().scheme("https").authority("help.vendor.example").appendEncodedPath(regionPath)
        .appendEncodedPath("support-brand/data-services.html").build()

    val vehicleIdentifier: String
        get() = vehicle.displayName
}
