/*
 * Wraps one vehicle for the UI and exposes its title, child feature view models and a flag for
 * whether any service is available. Construction builds the child view models and signals
 * listeners. Every later change to the vehicle's capabilities rebuilds them and signals again
 * through changeEmitter.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bindables.computedBindableOf
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.valueBindableOf
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningsViewModel
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.license.ui.viewmodel.LicenseScreenViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFViewModel
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRViewModel

class VehicleViewModel(
    val vehicle: Vehicle,
    private val vehicleManager: VehicleManager,
    val navigationContext: NavigationContext
) : AndroidViewModel() {

    val vin: String get() = vehicle.vin

    // Prefers the name of the matching vehicle in the manager's current list.
    val title = computedBindableOf(vehicleManager.vehicleList) {
        // Recomputed when vehicleListLoadable changes; the wrapped vehicle's own name is used when
        // the list is null or lacks this VIN.
        vehicleManager.vehicles?.firstOrNull { it.vin == vehicle.vin }?.displayName ?: vehicle.displayName
    }

    val imageResource = valueBindableOf(value = vehicle.bentleyVehicle.relationship)

    var vsrViewModel: VSRViewModel? = null
        private set
    var clusterWarningsViewModel: ClusterWarningsViewModel? = null
        private set
    var rluViewModel: RLUViewModel? = null
        private set
    var rhfViewModel: RHFViewModel? = null
        private set

    val hasServiceEnabled = mutableBindableOf(false)

    var licenseScreenViewModel: LicenseScreenViewModel? = null
        private set

    val changeEmitter = SignalEmitter()

    /**
     * Rebuilds first and then signals, so listeners that read the child view models get the new
     * instances.
     */
    private val refreshState: () -> Unit = {
        updateViewModels()
        changeEmitter.propagate()
    }

    /**
     * Each call replaces all five child view models, so code holding them should read them again
     * after changeEmitter fires.
     */
    fun updateViewModels() {
        rluViewModel = createRLUViewModel()
        rhfViewModel = createRHFViewModel()
        vsrViewModel = createVSRViewModel()
        clusterWarningsViewModel = createClusterWarningsViewModel()
        licenseScreenViewModel = createLicenseScreenViewModel()

        // A null services container or service list gives false.
        hasServiceEnabled.value = vehicle.services?.services?.any { it.isAvailable } ?: false
    }

    init {
        // The observer handles later capability changes, and the next two lines do the initial
        // rebuild and signal.
        vehicle.capabilities.observe(false, callback = refreshState)
        updateViewModels()
        changeEmitter.propagate()
    }

    /**
     * Equality and hash use only the wrapped vehicle, so two view models for the same vehicle are
     * equal whatever their navigation context.
     */
    override fun equals(other: Any?): Boolean = vehicle == (other as? VehicleViewModel)?.vehicle
    override fun hashCode(): Int = vehicle.hashCode()
    override fun toString(): String = "VehicleViewModel{VIN ='$vin'}"
}
