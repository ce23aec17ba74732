/*
 * Builds every remote service for one vehicle and exposes them as a single iterable set. Each
 * service gets the connected vehicle model and the app-side Vehicle, and five of them also get
 * their own sub-object of the serialized vehicle data. The class persists on two paths: it is the
 * PersistenceDelegate handed to RBCService, and it registers an observer on the connected vehicle.
 * Both paths end in Vehicle.persist(), so any change saves the whole vehicle.
 */
package uk.co.obtenix.mybentley.vehicle.services

import org.json.JSONObject
import uk.co.obtenix.mybentley.alerts.data.AlertsAggregateService
import uk.co.obtenix.mybentley.assistancecall.data.VehicleAssistanceCallService
import uk.co.obtenix.mybentley.clusterwarnings.data.ServiceEventsService
import uk.co.obtenix.mybentley.license.data.LicenseService
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderService
import uk.co.obtenix.mybentley.rah.data.RAHService
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.rdt.data.RDTService
import uk.co.obtenix.mybentley.remotevehicletracking.RVTService
import uk.co.obtenix.mybentley.rhf.data.RHFService
import uk.co.obtenix.mybentley.rlu.data.RLUService
import uk.co.obtenix.mybentley.rpa.data.RPAService
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.theftalarm.dwa.data.DWAService
import uk.co.obtenix.mybentley.theftalarm.vts.data.VTSService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import technology.cariad.cat.utility.extensions.optObject
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vsr.data.VSRService

class MBBServices(
    val vehicle: Vehicle,
    val mbbVehicle: technology.cariad.cat.mbb.Vehicle,
    serializedVehicleData: JSONObject?
) : Iterable<uk.co.obtenix.mybentley.common.service.data.Service>, PersistenceDelegate {

    val rahService = RAHService(mbbVehicle, vehicle)
    /**
     * The keys "rlu", "vsr", "alerts", "vts" and "rts" pick each service's slice of
     * serializedVehicleData, which may itself be null.
     */
    val rluService = RLUService(mbbVehicle, serializedVehicleData?.optObject("rlu"), vehicle)
    val vsrService = VSRService(mbbVehicle, serializedVehicleData?.optObject("vsr"), vehicle)
    /**
     * Kotlin initializes properties in declaration order, so when RBCService receives this, the
     * fields below it, including services and vehicleObserver, are not yet assigned.
     */
    val rbcService = RBCService(this, vehicle)
    val rpcService = RPCService(mbbVehicle, vehicle)
    val rdtService = RDTService(mbbVehicle, vehicle)
    val rhfService = RHFService(mbbVehicle, vehicle)
    val alertsAggregateService =
        AlertsAggregateService(mbbVehicle, serializedVehicleData?.optObject("alerts"), vehicle)
    val carFinderService = CarFinderService(mbbVehicle, vehicle)
    val rvtService = RVTService(mbbVehicle, vehicle)
    val dwaService = DWAService(mbbVehicle, vehicle)
    val vtsService = VTSService(mbbVehicle, serializedVehicleData?.optObject("vts"), vehicle)
    val rtsService = RTSService(mbbVehicle, serializedVehicleData?.optObject("rts"), vehicle)
    val serviceEventsService = ServiceEventsService(mbbVehicle, vehicle)
    val vehicleAssistanceCallService = VehicleAssistanceCallService(mbbVehicle, vehicle)
    /**
     * Unlike the others, this service is built from the vehicle's bentleyVehicle and the BLE service
     * of the account that owns it.
     */
    val rpaService = RPAService(vehicle.bentleyVehicle, mbbVehicle, vehicle.userAccount.bleService)
    val licenseService = LicenseService(mbbVehicle, vehicle)

    /**
     * setOf keeps insertion order, so iteration follows this list rather than the declaration
     * order above. Any service that equals one listed earlier would appear only once.
     */
    val services = setOf(
        rtsService,
        rahService,
        rvtService,
        rluService,
        vsrService,
        carFinderService,
        rbcService,
        rpcService,
        rdtService,
        rhfService,
        dwaService,
        vtsService,
        alertsAggregateService,
        vehicleAssistanceCallService,
        serviceEventsService,
        rpaService,
        licenseService
    )

    override fun iterator(): Iterator<uk.co.obtenix.mybentley.common.service.data.Service> = services.iterator()

    /**
     * Inside the observer the parameter named vehicle shadows the outer property, so
     * this@MBBServices is needed to persist the app-side Vehicle rather than touch the connected
     * one.
     */
    private val vehicleObserver = object : technology.cariad.cat.mbb.Vehicle.VehicleObserver {
        override fun onVehicleUpdated(vehicle: technology.cariad.cat.mbb.Vehicle) {
            (this@MBBServices).vehicle.persist()
        }
    }

    init {
        // This init block must stay below vehicleObserver; moved above it, the observer field
        // would still be null when it is registered.
        mbbVehicle.setObserver(vehicleObserver)
    }

    /**
     * Persisting through this class always saves the entire owning vehicle, not only the service
     * that asked.
     */
    override fun persist() = (vehicle).persist()
}
