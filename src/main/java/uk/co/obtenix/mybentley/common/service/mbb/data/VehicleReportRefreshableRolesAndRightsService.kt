/*
 * Base for vehicle services whose MBB service has a report, which it exposes through a report
 * loadable.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.util.loadables.createReportLoadable

abstract class VehicleReportRefreshableRolesAndRightsService<MBBServiceType : ServiceWithReport<ReportType>, ReportType : JSONSerializable>(mbbService: MBBServiceType) :
    DefaultMBBVehicleService<MBBServiceType>(mbbService), MBBVehicleService<MBBServiceType>,
    RefreshableMBBRolesAndRightsService<MBBServiceType> {
    /**
     * Built from the service's report loadable and vehicle. isEnabled is passed as a lambda, so it is
     * read each time it is called rather than once.
     */
    open val reportLoadable = createReportLoadable(
        "Report",
        mbbService.loadable,
        this,
        { isEnabled },
        mbbService.vehicle
    )
}
