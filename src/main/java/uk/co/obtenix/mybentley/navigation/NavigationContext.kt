/*
 * Bundles the Android context, user account, vehicle manager and location provider with the
 * navigation managers built from them, so each manager reaches shared services through one object.
 * Most managers receive this object itself as their dependency. Persisting is handed on to the
 * user account.
 */
package uk.co.obtenix.mybentley.navigation

import android.content.Context
import technology.cariad.cat.geokit.AddressManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderManager
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.navigation.manager.FavoritePOIManager
import uk.co.obtenix.mybentley.navigation.manager.LastDestinationsPOIManager
import uk.co.obtenix.mybentley.navigation.manager.MyDestinationPOIManager
import uk.co.obtenix.mybentley.navigation.map.di.AddressManagerFactory
import uk.co.obtenix.mybentley.navigation.mydestinations.data.MyDestinationManager
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.vehicle.VehicleManager

class NavigationContext(
    val context: Context,
    val userAccount: UserAccount,
    val vehicleManager: VehicleManager,
    val locationProvider: LocationProvider,
) : PersistenceDelegate {
    val addressManager: AddressManager = AddressManagerFactory.createAddressManager(context)
    /**
     * Kotlin initializes these properties top to bottom. A manager that is handed this inside its
     * constructor can only use the properties declared above it. Properties declared further down
     * are still unset at that point, so reordering these lines changes what each manager can
     * reach.
     */
    val carFinderManager: CarFinderManager = CarFinderManager(this, vehicleManager)
    val myDestinationManager: MyDestinationManager =
        MyDestinationManager(userAccount.poiSyncService)
    val myDestinationPOIManager: MyDestinationPOIManager =
        MyDestinationPOIManager(this)
    val favoritePOIManager: FavoritePOIManager =
        FavoritePOIManager(this)
    val lastDestinationsPOIManager: LastDestinationsPOIManager =
        LastDestinationsPOIManager(this)

    /**
     * Refreshes the car finder and the destination managers above side by side.
     */
    val refreshable: Refreshable = CompoundRefreshable(
        "Navigation",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        { ConditionResult.Refresh },
        carFinderManager,
        myDestinationPOIManager,
        favoritePOIManager,
        lastDestinationsPOIManager,
    )

    override fun persist() {
        userAccount.persist()
    }

    /**
     * Called when the account's view model is replaced: address lookups stop resolving at once.
     */
    fun shutdown() {
        addressManager.setImmediate(false)
    }
}
