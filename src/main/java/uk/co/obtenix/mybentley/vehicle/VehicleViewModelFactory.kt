/*
 * Builds feature ViewModels for the vehicle held by a VehicleViewModel. Each one is an extension
 * function that reads the vehicle's mbbServices container, picks one or two services from it and
 * decides on construction from their isAvailable flags. When mbbServices itself is null, the safe
 * call skips the whole let block, so the function returns null without logging anything. The
 * functions keep no state between calls and read the services afresh each time. The only call
 * between them is createRHFViewModel invoking createCarFinderViewModel to build the car finder
 * ViewModel it wraps, and createDataServiceViewModel alone needs no service and never returns
 * null.
 */
package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.alerts.data.AlertsAggregateService
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsAggregateViewModel
import uk.co.obtenix.mybentley.assistancecall.data.VehicleAssistanceCallService
import uk.co.obtenix.mybentley.assistancecall.ui.viewmodel.AssistanceCallViewModel
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningsViewModel
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceViewModel
import uk.co.obtenix.mybentley.license.data.LicenseService
import uk.co.obtenix.mybentley.license.ui.viewmodel.LicenseScreenViewModel
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderService
import uk.co.obtenix.mybentley.navigation.carfinder.ui.viewmodel.CarFinderViewModel
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHViewModel
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel
import uk.co.obtenix.mybentley.remotevehicletracking.RVTService
import uk.co.obtenix.mybentley.remotevehicletracking.RVTViewModel
import uk.co.obtenix.mybentley.rhf.data.RHFService
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFViewModel
import uk.co.obtenix.mybentley.rlu.data.RLUService
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.rpa.data.RPAService
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPAViewModel
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCViewModel
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.theftalarm.dwa.data.DWAService
import uk.co.obtenix.mybentley.theftalarm.ui.TheftAlarmViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.data.VTSService
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.vehicle.services.MBBServices
import uk.co.obtenix.mybentley.vsr.data.VSRService
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRViewModel

/*
 * Factory functions that create the ViewModels of a vehicle.
 *
 * Each function creates a **new** ViewModel on every call, and only after checking
 * that the underlying service(s) are available; otherwise it logs why and returns null.
 */
public fun VehicleViewModel.createAlertsAggregateViewModel(): AlertsAggregateViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val alertsAggregateService: AlertsAggregateService = MBBservices.alertsAggregateService
        // A when over a Boolean with both true and false branches is exhaustive, so its value (the
        // new ViewModel or null) becomes the value of let and therefore the result of the
        // function.
        when (alertsAggregateService.isAvailable) {
            true -> {
                // Unlike the other single-service factories, this one also passes the
                // VehicleViewModel's navigationContext into the new ViewModel.
                AlertsAggregateViewModel(this.vehicle, alertsAggregateService, this.navigationContext)
                    .also { viewModel ->
                        L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${alertsAggregateService.serviceId}'." }
                    }
            }
            false -> {
                // The function returns the null on the next line, after this message names the
                // service id that was unavailable.
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${alertsAggregateService.serviceId}' because the service is not available!" }
                null
            }
        }
    }
    
/**
 * This follows the same pattern for the vehicle assistance call service. A null mbbServices and an
 * unavailable service both give null, but only the second case reaches the log.
 */
public fun VehicleViewModel.createAssistanceCallViewModel(): AssistanceCallViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val vacService: VehicleAssistanceCallService = MBBservices.vehicleAssistanceCallService
        when (vacService.isAvailable) {
            true -> {
                AssistanceCallViewModel(this.vehicle, vacService).also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${vacService.serviceId}'." }
                }
            }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${vacService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

/**
 * createRHFViewModel also calls this function, so each RHF ViewModel gets its own newly
 * constructed car finder ViewModel rather than one shared with a car finder screen.
 */
public fun VehicleViewModel.createCarFinderViewModel(): CarFinderViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val carFinderService: CarFinderService = MBBservices.carFinderService
        when (carFinderService.isAvailable) {
            true ->  CarFinderViewModel(this.vehicle, carFinderService).also { viewModel ->
                L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${carFinderService.serviceId}'." }
            }
            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${carFinderService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

/**
 * The cluster warnings ViewModel is backed by the VSR service.
 */
public fun VehicleViewModel.createClusterWarningsViewModel(): ClusterWarningsViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val clusterWarningsService: VSRService = MBBservices.vsrService
        // This is the same vsrService that createVSRViewModel and createRLUViewModel read, so all
        // three screens depend on one availability flag.
        when (clusterWarningsService.isAvailable) {
            true -> ClusterWarningsViewModel(this.vehicle, clusterWarningsService).also { viewModel ->
                L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${clusterWarningsService.serviceId}'." }
            }
            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${clusterWarningsService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

/**
 * There is no availability check and no access to mbbServices. The ViewModel is built from the
 * vehicle alone, so the return type is non-null even when the vehicle has no services container.
 */
public fun VehicleViewModel.createDataServiceViewModel(): DataServiceViewModel =
    DataServiceViewModel(this.vehicle)

public fun VehicleViewModel.createLicenseScreenViewModel(): LicenseScreenViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val licenseService: LicenseService = MBBservices.licenseService
        // If mbbServices is present but the license service is not available, the result is null
        // and the false branch logs why.
        when (licenseService.isAvailable) {
            true -> {
                LicenseScreenViewModel(this.vehicle, licenseService).also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${licenseService.serviceId}'." }
                }
            }
            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${licenseService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

public fun VehicleViewModel.createRAHViewModel(): RAHViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val rahService = MBBservices.rahService
        // The type of rahService is inferred from MBBServices, and only its isAvailable flag and
        // getServiceId are used here.
        when (rahService.isAvailable) {
            true -> {
                RAHViewModel(this.vehicle, rahService).also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rahService.serviceId}'." }
                }
            }
            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rahService.serviceId}' because the service is not available!" }
                null
            }
        }
    }
    
public fun VehicleViewModel.createRBCViewModel(): RBCViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val rbcService: RBCService = MBBservices.rbcService
        when (rbcService.isAvailable) {
            // Named arguments spell out which parameter receives which value. The branch result is
            // the constructed ViewModel, returned unchanged by also.
            true ->
                RBCViewModel(vehicle = this.vehicle, rbcService = rbcService)
                    .also { viewModel ->
                        L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rbcService.serviceId}'." }
                    }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rbcService.serviceId}' because the service is not available!" }
                null
            }
        }
    }


/**
 * Requires both the RHF and the car finder service; without a car finder ViewModel the result is null.
 */
public fun VehicleViewModel.createRHFViewModel(): RHFViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val rhfService: RHFService = MBBservices.rhfService
        // This is typed as the general Service because this function only reads its availability
        // flag and id. The concrete CarFinderService is fetched again inside
        // createCarFinderViewModel.
        val carFinderService: Service =
            MBBservices.carFinderService

        // and is Kotlin's infix Boolean function rather than &&, so both flags are always read.
        // The result is true only when both are true, e.g. RHF true and car finder false gives
        // false and takes the false branch.
        val isAvailable = rhfService.isAvailable and carFinderService.isAvailable

        when (isAvailable) {
            true -> {
                // This re-reads vehicle.services and checks the car finder flag again. It can
                // still return null if either of those no longer holds at this point, even though
                // the check above passed.
                val carFinderViewModel = this.createCarFinderViewModel()
                // Besides the vehicle, the RHF service and the car finder ViewModel, the RHF
                // ViewModel receives this VehicleViewModel itself.
                val rhfViewModel: RHFViewModel? = if (carFinderViewModel != null) {
                    RHFViewModel(this.vehicle, rhfService, carFinderViewModel, vehicleViewModel = this)
                } else null

                // also returns its receiver unchanged, so the result is rhfViewModel. That value
                // is null when no car finder ViewModel could be made, and the log line then prints
                // null in the true branch.
                rhfViewModel.also {
                    L.logDebug { "setupViewModel: $it for services ${rhfService.serviceId}', ${carFinderService.serviceId}'" }
                }
            }
            false -> {
                // Each flag is logged separately so the output shows which of the two services
                // blocked creation. The flags are read again for this message.
                L.logDebug { "setupViewModel: Could not setup the ViewModel because the preconditions are not satisfied service '${rhfService.serviceId}': available= [${rhfService.isAvailable}], service '${carFinderService.serviceId}': available= [${carFinderService.isAvailable}] " }
                null
            }
        }
    }

/**
 * Requires both the RLU and the VSR service.
 */
public fun VehicleViewModel.createRLUViewModel(): RLUViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val rluService: RLUService = MBBservices.rluService
        val vsrService: VSRService =
            MBBservices.vsrService

        // Both services must be available, e.g. RLU true with VSR false gives false. Unlike RHF,
        // the second service is passed directly instead of being wrapped in its own ViewModel.
        val isAvailable = rluService.isAvailable and vsrService.isAvailable

        when (isAvailable) {
            true -> {
                // The constructor call gives a non-null ViewModel, so in this function a null
                // result only ever comes from the missing mbbServices or the false branch.
                val rluViewModel = RLUViewModel(this.vehicle, rluService, vsrService)
                rluViewModel.also {
                    L.logDebug { "setupViewModel: $it for services ${rluService.serviceId}', ${vsrService.serviceId}'" }
                }
            }
            false -> {
                L.logDebug { "setupViewModel: Could not setup the ViewModel because the preconditions are not satisfied service '${rluService.serviceId}': available= [${rluService.isAvailable}], service '${vsrService.serviceId}': available= [${vsrService.isAvailable}] " }
                null
            }
        }
    }


public fun VehicleViewModel.createRPAViewModel(): RPAViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val rpaService: RPAService = MBBservices.rpaService
        // This uses the same single-flag gate as the other one-service factories: true builds and
        // logs the ViewModel, false logs the service id and yields null.
        when (rpaService.isAvailable) {
            true ->
                RPAViewModel(vehicle = this.vehicle, service = rpaService)
                    .also { viewModel ->
                        L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rpaService.serviceId}'." }
                    }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rpaService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

/**
 * Factory function to create a RPCViewModel using the given RPCService.
 */
public fun VehicleViewModel.createRPCViewModel(): RPCViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val rpcService = MBBservices.rpcService
        // The RPC service comes straight from MBBServices with an inferred type, and only its
        // availability decides the outcome.
        when (rpcService.isAvailable) {
            true -> {
                RPCViewModel(
                    vehicle = this.vehicle,
                    service = rpcService
                ).also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rpcService.serviceId}'." }
                }
            }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rpcService.serviceId}' because the service is not available!" }
                null
            }
        }
    }
    
public fun VehicleViewModel.createRTSViewModel(): RTSViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val rtsService: RTSService = MBBservices.rtsService
        when (rtsService.isAvailable) {
            // The constructed ViewModel passes through also, which only logs it, so the true
            // branch returns the ViewModel itself.
            true -> RTSViewModel(vehicle = this.vehicle, service = rtsService)
                .also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rtsService.serviceId}'." }
                }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rtsService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

public fun VehicleViewModel.createRVTViewModel(): RVTViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val rvtService: RVTService = MBBservices.rvtService
        // When the RVT service is unavailable, the false branch logs its id and the function
        // returns null.
        when (rvtService.isAvailable) {
            true -> {
                RVTViewModel(this.vehicle, rvtService).also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${rvtService.serviceId}'." }
                }
            }
            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${rvtService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

/**
 * Needs either the DWA or the VTS service; the VTS service is only passed on when it is available.
 */
public fun VehicleViewModel.createTheftAlarmViewModel(): TheftAlarmViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val dwaService: DWAService = MBBservices.dwaService
        val vtsService: VTSService = MBBservices.vtsService
        // or is the infix Boolean function, so both flags are evaluated. One available service is
        // enough, e.g. DWA false with VTS true gives true, and only both false reaches the null
        // branch.
        val isAvailable = dwaService.isAvailable or vtsService.isAvailable
        when (isAvailable) {
            true -> {
                // Traced cases: DWA true with VTS false passes null as the VTS argument. DWA false
                // with VTS true passes the VTS service, while the DWA service object is handed
                // over whether or not it is available.
                val vaService = if (vtsService.isAvailable) vtsService else null
                // The success log lists both service ids even when the VTS service was replaced by
                // null in the call.
                TheftAlarmViewModel(this.vehicle, dwaService, vaService).also { viewModel ->
                    L.logDebug { "setupViewModel: $viewModel for services ${dwaService.serviceId}', ${vtsService.serviceId}'" }
                }
            }
            false -> {
                L.logDebug { "setupViewModel: Could not setup the ViewModel because the preconditions are not satisfied service '${dwaService.serviceId}': available= [${dwaService.isAvailable}], service '${vtsService.serviceId}': available= [${vtsService.isAvailable}] " }
                null
            }
        }
    }

public fun VehicleViewModel.createVSRViewModel(): VSRViewModel? =
    this.vehicle.services?.let { MBBservices ->
        val vsrService: VSRService = MBBservices.vsrService
        // ClusterWarnings, RLU and this factory all rely on this VSR flag, so when it is false all
        // three return null.
        when (vsrService.isAvailable) {
            true -> VSRViewModel(vehicle = this.vehicle, vsrService = vsrService)
                .also { viewModel ->
                    L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${vsrService.serviceId}'." }
                }

            false -> {
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${vsrService.serviceId}' because the service is not available!" }
                null
            }
        }
    }

public fun VehicleViewModel.createVTSViewModel(): VTSViewModel? =
    this.vehicle.services?.let { MBBservices: MBBServices ->
        val vtsService = MBBservices.vtsService
        when (vtsService.isAvailable) {
            // This ViewModel is obtained through VTSViewModel.create instead of a constructor
            // call, and whatever create returns is logged and returned as the function result.
            true ->  VTSViewModel.create(this.vehicle, vtsService).also { viewModel ->
                L.logDebug { "setupViewModel(): Setup '$viewModel' for service '${vtsService.serviceId}'." }
            }
            false -> {
                // This factory and createTheftAlarmViewModel read the same vtsService, but here
                // its flag alone decides whether the result is null.
                L.logDebug { "setupViewModel(): Could not setup the viewmodel for service '${vtsService.serviceId}' because the service is not available!" }
                null
            }
        }
    }
