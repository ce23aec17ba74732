/*
 * Base contract that ties a vehicle service to its MBB service. serviceId and vin are default
 * getters that read through mbbService on every access, so implementers only need to supply
 * mbbService.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.MBBService

import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.vehicle.services.PersistingService

/**
 *  Base interface for MBB Vehicle Services, providing support for the vehicle cache MBB services
 *  as well as persisting the state between start ups
 */
interface MBBVehicleService<MBBServiceType: MBBService>: Service, PersistingService {

    /**
     * Source of both derived properties.
     */
    val mbbService: MBBServiceType

    /**
     * The service ID for this service.
     */
    override val serviceId: String
        get() = mbbService.serviceId.rawValue

    /**
     * The vehicle identification number.
     */
    val vin: String
        get() = mbbService.vehicle.vin

}
