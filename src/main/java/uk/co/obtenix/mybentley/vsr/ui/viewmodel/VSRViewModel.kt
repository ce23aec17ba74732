/*
 * The vehicle status of one car, read from the VSR service's latest status report: its ranges
 * (one per drive, plus the combined range of a car with two drives), the grid of metrics
 * (mileage, oil, service, lights), the AdBlue range, the tyres and the doors and windows. Each
 * list is rebuilt when a new report arrives and lists only what the report holds.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.status.DriveStatus
import technology.cariad.cat.mbb.status.StatusReport
import technology.cariad.cat.mbb.status.TyreStatus
import uk.co.obtenix.mybentley.common.service.mbb.DefaultVehicleServiceViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vsr.data.VSRService
import uk.co.obtenix.mybentley.vsr.isNotSupported
import uk.co.obtenix.mybentley.vsr.isSupported
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRMetricsViewModel.Kind
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricViewModel.Type

/**
 * Every public list is a computed bindable over report, so each one is rebuilt from scratch when
 * the service's report loadable changes, and the child view models get the report bindable itself
 * so they can follow later reports too.
 */
class VSRViewModel(vehicle: Vehicle, private val vsrService: VSRService) :
    DefaultVehicleServiceViewModel<VSRService>(vehicle, vsrService) {

    /**
     * Returns the same VSRService passed to the constructor, which also goes to the base class.
     */
    override val service: VSRService
        get() = vsrService

    /**
     * Any value of the loadable that is not a StatusReport, such as one not yet loaded, gives
     * null, and with a null report every list below is empty.
     */
    private val report: ValueBindable<StatusReport?> =
        computedBindable(vsrService.reportLoadable) { vsrService.reportLoadable.value as? StatusReport }

    val ranges: ValueBindable<List<VSRRangeViewModel>> = computedBindable(report) { buildRanges(report.value) }

    /**
     * The order is fixed: mileage, oil level, oil service, service inspection, lights; a kind is
     * listed only when its field is present, and oil service or inspection need just one of
     * distance or time.
     */
    val carRangeItems: ValueBindable<List<VSRMetricsViewModel>> = computedBindable(report) {
        // This local shadows the property, so the items are given this.report, the bindable,
        // rather than the snapshot.
        val report = report.value
        listOfNotNull(
            Kind.MILEAGE.takeIf { report?.mileage != null },
            Kind.OIL_LEVEL.takeIf { report?.oilStatus != null },
            Kind.OIL_SERVICE.takeIf { report?.service?.nextOilServiceDistance != null || report?.service?.nextOilServiceTime != null },
            Kind.SERVICE_INSPECTION.takeIf { report?.service?.nextServiceDistance != null || report?.service?.nextServiceTime != null },
            Kind.LIGHTS.takeIf { report?.parkingLight != null },
        ).map { VSRMetricsViewModel(it, this.report) }
    }

    /**
     * Holds at most one item, AdBlue, and only when the report has an AdBlue range.
     */
    val fuelRangeItems: ValueBindable<List<VSRMetricsViewModel>> = computedBindable(report) {
        listOfNotNull(Kind.AD_BLUE.takeIf { report.value?.service?.adBlueRange != null }).map { VSRMetricsViewModel(it, report) }
    }

    val tyreMetrics: ValueBindable<List<VSRVehicleMetricsViewModel>> = computedBindable(report) {
        // Without a tyre status in the report there is no tyre row at all; otherwise there is
        // exactly one.
        val tyres = report.value?.tyresStatus ?: return@computedBindable emptyList()
        // The row's flags come from this snapshot: unavailable only when all four tyres are
        // unsupported, invalid when any one of them reports an invalid pressure. Each slot, by
        // contrast, reads its own tyre from the live report.
        val all = listOf(tyres.leftFront, tyres.rightFront, tyres.leftRear, tyres.rightRear)
        listOf(
            VSRVehicleMetricsViewModel(
                VSRVehicleMetricsViewModel.Type.TYRES,
                VSRVehicleMetricViewModel.tyre(report) { it.tyresStatus?.leftFront },
                VSRVehicleMetricViewModel.tyre(report) { it.tyresStatus?.rightFront },
                VSRVehicleMetricViewModel.tyre(report) { it.tyresStatus?.leftRear },
                VSRVehicleMetricViewModel.tyre(report) { it.tyresStatus?.rightRear },
                isUnavailable = all.all { it.isNotSupported() },
                isInvalid = all.any { it?.pressure?.pressureStatus == TyreStatus.PressureStatus.INVALID },
            )
        )
    }

    val vehicleMetrics: ValueBindable<List<VSRVehicleMetricsViewModel>> = computedBindable(report) {
        val body = report.value?.body ?: return@computedBindable emptyList()
        // A sunroof wins over a convertible top when the body has both; with neither the windows
        // row has no roof slot.
        val roof = when {
            body.sunroof != null -> VSRVehicleMetricViewModel.opening(Type.SUNROOF, report) { it.body?.sunroof?.openStatus }
            body.convertibleTop != null -> VSRVehicleMetricViewModel.opening(Type.CONVERTIBLE_TOP, report) { it.body?.convertibleTop?.openStatus }
            else -> null
        }
        // When a body is present there are always two rows, doors then windows; hood and trunk are
        // added to the doors row only when the body reports them.
        listOf(
            VSRVehicleMetricsViewModel(
                VSRVehicleMetricsViewModel.Type.DOORS,
                VSRVehicleMetricViewModel.opening(Type.DOOR, report) { it.body?.doorFrontLeft?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.DOOR, report) { it.body?.doorFrontRight?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.DOOR, report) { it.body?.doorRearLeft?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.DOOR, report) { it.body?.doorRearRight?.openStatus },
                metrics = listOfNotNull(
                    VSRMetricsViewModel(Kind.HOOD, report).takeIf { body.hood != null },
                    VSRMetricsViewModel(Kind.TRUNK, report).takeIf { body.trunk != null },
                ),
            ),
            VSRVehicleMetricsViewModel(
                VSRVehicleMetricsViewModel.Type.WINDOWS,
                VSRVehicleMetricViewModel.opening(Type.WINDOW, report) { it.body?.windowFrontLeft?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.WINDOW, report) { it.body?.windowFrontRight?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.WINDOW, report) { it.body?.windowRearLeft?.openStatus },
                VSRVehicleMetricViewModel.opening(Type.WINDOW, report) { it.body?.windowRearRight?.openStatus },
                roof = roof,
            ),
        )
    }

    /**
     * Only supported drives count, primary before secondary, so the result is empty, a single
     * drive range, or a combined range followed by both drives.
     */
    private fun buildRanges(report: StatusReport?): List<VSRRangeViewModel> {
        val drives = listOfNotNull(report?.primaryDrive, report?.secondaryDrive).filter { it.isSupported() }
        val driveRanges = drives.map { drive ->
            val kind = rangeKind(drive.type)
            // This is an identity check on the drive from the snapshot, and it only decides which
            // position the bindable reads from each later report.
            val isPrimary = drive === report?.primaryDrive
            VSRRangeViewModel(
                kind,
                computedBindable(this.report) { this.report.value?.let { levelOf(kind, it) } },
                computedBindable(this.report) { this.report.value?.let { if (isPrimary) it.primaryDrive else it.secondaryDrive }?.range },
            )
        }
        // With fewer than two supported drives there is nothing to combine, so no combined entry
        // is added.
        if (driveRanges.size < 2) return driveRanges
        // The combined entry has no fill level and shows the report's total range; a supported
        // combustion primary and electric secondary give COMBINED, COMBUSTION, ELECTRIC.
        val combined = VSRRangeViewModel(
            VSRRangeViewModel.Kind.COMBINED,
            computedBindable(this.report) { null },
            computedBindable(this.report) { this.report.value?.totalRange },
        )
        return listOf(combined) + driveRanges
    }

    private companion object {
        /**
         * Every drive type other than electric and CNG is shown as combustion.
         */
        fun rangeKind(type: DriveStatus.Type) = when (type) {
            DriveStatus.Type.ELECTRIC -> VSRRangeViewModel.Kind.ELECTRIC
            DriveStatus.Type.CNG -> VSRRangeViewModel.Kind.NATURAL_GAS
            else -> VSRRangeViewModel.Kind.COMBUSTION
        }

        /**
         * Each range kind takes its level from the matching percentage field in the report; the
         * combined range has none.
         */
        fun levelOf(kind: VSRRangeViewModel.Kind, report: StatusReport): Int? = when (kind) {
            VSRRangeViewModel.Kind.ELECTRIC -> report.stateOfChargeInPercent
            VSRRangeViewModel.Kind.NATURAL_GAS -> report.cngLevelInPercent
            VSRRangeViewModel.Kind.COMBUSTION -> report.fuelLevelInPercent
            VSRRangeViewModel.Kind.COMBINED -> null
        }
    }
}
