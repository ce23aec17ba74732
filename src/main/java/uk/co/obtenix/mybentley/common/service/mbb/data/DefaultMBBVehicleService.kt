package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.MBBService

import uk.co.obtenix.mybentley.vehicle.services.PersistingService

/**
 *  Abstract base class for MBB Vehicle Services, providing support for the vehicle cache MBB services
 *  as well as persisting the state between start ups
 */
abstract class DefaultMBBVehicleService<MBBVehicleServiceType: MBBService>(
    override val mbbService: MBBVehicleServiceType
) : MBBVehicleService<MBBVehicleServiceType>,
    PersistingService
