/*
 * Wraps one Dealer as display bindables plus a coordinate used for distance calculation. The title
 * comes from the id, the name from the name, and the address from street, city, zip code and
 * country. The coordinate comes from toValidDealerCoordinate, or falls back to 0,0 and marks it
 * unavailable. distanceTo turns both points into Android Location objects to measure between them.
 */
package uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel

import android.location.Location
import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindable
import de.ixmevex.bindables.valueBindable
import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.kotlin.toValidDealerCoordinate

class DealerViewModel(
    dealer: Dealer
) : AndroidViewModel() {

    /**
     * Must stay declared above coordinate. Initializers run in declaration order, so if this line
     * ran later, its true would overwrite the false set by fallbackCoordinate.
     */
    private var coordinateAvailable: Boolean = true

    val isCoordinateAvailable: Boolean
        get() = coordinateAvailable

    // - Read-only observable properties ----------------------------------------------------------

    val title: ValueBindable<String> = valueBindable(value = dealer.id)

    val name: ValueBindable<String> = valueBindable(value = dealer.name)

    /**
     * Fields are joined in the order street, city, zip code, country, separated by ", ".
     */
    val address: ValueBindable<String> =
        valueBindable(value = listOf(dealer.street, dealer.city, dealer.zipCode, dealer.country).joinToString(", "))

    // - Properties -------------------------------------------------------------------------------

    val identifier: String = dealer.city

    // - Vars -------------------------------------------------------------------------------------

    val coordinate: MutableBindable<Coordinate> = mutableBindable(
        dealer.coordinate?.toValidDealerCoordinate() ?: fallbackCoordinate()
    )

    /**
     * Location.distanceTo returns metres as a Float, and toInt truncates, so 1234.9 becomes 1234.
     * A dealer on the fallback coordinate measures from 0,0, so callers should check
     * isCoordinateAvailable first.
     */
    fun distanceTo(goal: Coordinate) =
        toLocation(coordinate.value).distanceTo(toLocation(goal)).toInt()

    // - Filtering --------------------------------------------------------------------------------

    fun matchesName(query: String) = name.value.contains(query, ignoreCase = true)

    // - Dealer coordinate fallback ---------------------------------------------------------------

    private fun fallbackCoordinate() = Coordinate(0.0, 0.0).also {
        // Runs as a side effect while coordinate is being initialised, whenever the elvis branch
        // is taken.
        coordinateAvailable = false
    }

    // - Utils ------------------------------------------------------------------------------------

    private fun toLocation(point: Coordinate) =
        Location("").apply {
            // Only latitude and longitude are set, and those are all the distance calculation
            // uses.
            latitude = point.latitude
            longitude = point.longitude
        }
}
