/*
 * One cell of the status grid (mileage, oil, service, AdBlue, lights, hood, trunk or a tyre): its
 * value text and whether it warns, both read from the latest status report. The top-level helpers that judge and describe when the next service is due, given the time and
 * distance left. isDueValid accepts the pair only when both values are present and neither is
 * negative. formatDueText turns the same pair into one localized sentence, choosing overdue,
 * reached or upcoming wording, and formats distances with DistanceFormatter.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.valueBindableOf
import kotlin.math.abs
import technology.cariad.cat.mbb.status.StatusReport
import technology.cariad.cat.mbb.status.TyreStatus
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.formatter.PressureFormatter
import uk.co.obtenix.mybentley.observables.ObservableDistance
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vsr.areLightsOff
import uk.co.obtenix.mybentley.vsr.isHoodClosed
import uk.co.obtenix.mybentley.vsr.isTrunkClosed

class VSRMetricsViewModel(kind: Kind, val state: ValueBindable<StatusReport?>) {

    enum class Kind {
        MILEAGE, OIL_LEVEL, OIL_SERVICE, AD_BLUE, SERVICE_INSPECTION, LIGHTS, HOOD, TRUNK,
        TYRES_LEFT_FRONT, TYRES_RIGHT_FRONT, TYRES_LEFT_REAR, TYRES_RIGHT_REAR
    }

    val kind: ValueBindable<Kind> = valueBindableOf(kind)

    /**
     * Formats the mileage or AdBlue range; it tells of a change of the unit preference, so every
     * distance of the value text (the service due texts' too) follows the setting at once.
     */
    private val distance = ObservableDistance(49)

    val valueText: ValueBindable<String?> = computedBindable(state, distance) { state.value?.let { valueText(kind, it, distance) } }

    val isWarning: ValueBindable<Boolean> = computedBindable(state) { state.value?.let { isWarning(kind, it) } ?: false }

    private companion object {
        fun valueText(kind: Kind, report: StatusReport, distance: ObservableDistance): String? = when (kind) {
            Kind.MILEAGE -> distance.apply { rawValue = report.mileage }.getFormattedText()
            Kind.OIL_LEVEL -> report.oilStatus?.currentDipstickPercentage?.let { "${it.toInt()}%" }
            Kind.OIL_SERVICE -> report.service?.let { formatDueText(it.nextOilServiceTime, it.nextOilServiceDistance) }
            Kind.SERVICE_INSPECTION -> report.service?.let { formatDueText(it.nextServiceTime, it.nextServiceDistance) }
            Kind.AD_BLUE -> distance.apply { rawValue = report.service?.adBlueRange }.getFormattedText()
            Kind.TYRES_LEFT_FRONT, Kind.TYRES_RIGHT_FRONT, Kind.TYRES_LEFT_REAR, Kind.TYRES_RIGHT_REAR ->
                tyre(kind, report)?.pressure?.pressure?.let { PressureFormatter(it).getFormattedValueWithUnit(49) }
            Kind.LIGHTS, Kind.HOOD, Kind.TRUNK -> null
        }

        fun isWarning(kind: Kind, report: StatusReport): Boolean = when (kind) {
            Kind.OIL_LEVEL -> report.oilStatus?.minOilWarning != null
            Kind.OIL_SERVICE -> report.service?.let {
                it.oilServiceWarning != null || !isDueValid(it.nextOilServiceTime, it.nextOilServiceDistance)
            } ?: false
            Kind.SERVICE_INSPECTION -> report.service?.let {
                it.serviceWarning != null || !isDueValid(it.nextServiceTime, it.nextServiceDistance)
            } ?: false
            Kind.LIGHTS -> report.parkingLight?.areLightsOff() == false
            Kind.HOOD -> report.body?.isHoodClosed() == false
            Kind.TRUNK -> report.body?.isTrunkClosed() == false
            Kind.TYRES_LEFT_FRONT, Kind.TYRES_RIGHT_FRONT, Kind.TYRES_LEFT_REAR, Kind.TYRES_RIGHT_REAR ->
                tyre(kind, report)?.pressure?.pressureStatus == TyreStatus.PressureStatus.INVALID
            Kind.MILEAGE, Kind.AD_BLUE -> false
        }

        fun tyre(kind: Kind, report: StatusReport): TyreStatus? = when (kind) {
            Kind.TYRES_LEFT_FRONT -> report.tyresStatus?.leftFront
            Kind.TYRES_RIGHT_FRONT -> report.tyresStatus?.rightFront
            Kind.TYRES_LEFT_REAR -> report.tyresStatus?.leftRear
            Kind.TYRES_RIGHT_REAR -> report.tyresStatus?.rightRear
            else -> null
        }
    }
}

/**
 * toInt truncates toward zero, so -0.5 days counts as 0 and still passes, while 3 days with -1 km
 * fails.
 */
fun isDueValid(dueTime: TimeMeasurement?, dueDistance: DistanceMeasurement?): Boolean =
    dueTime != null && dueDistance != null &&
        dueTime.convertTo(TimeUnit.DAY).toInt() >= 0 &&
        dueDistance.convertTo(DistanceUnit.KILOMETER) >= 0.0

fun formatDueText(dueTime: TimeMeasurement?, dueDistance: DistanceMeasurement?): String {
    return if (dueTime == null || dueDistance == null) localizedString(R.string.vsr_due_no_data)
    else {
        // Truncation means -0.9 days becomes 0, so with a positive distance it reads as due today
        // rather than overdue.
        val days = dueTime.convertTo(TimeUnit.DAY).toInt()
        val distanceKM = dueDistance.convertTo(DistanceUnit.KILOMETER)

        // Cases are tried in order: both overdue, distance overdue, time overdue, distance exactly
        // zero, due today, otherwise upcoming; e.g. -5 days and 200 km gives the overdue-days text
        // with "5", and 10 days with 0 km gives distance reached.
        if (distanceKM < 0 && days < 0) {
            // The negative kilometre value is made positive before formatting, so the text shows
            // 1200 km overdue rather than -1200 km.
            val textDistance =
                DistanceFormatter(
                    DistanceMeasurement(
                        kotlin.math.abs(distanceKM),
                        DistanceUnit.KILOMETER
                    )
                ).getFormattedValueWithUnit(49)
            localizedString(R.string.vsr_overdue_days_and_distance, abs(days).toString(), textDistance)
        } else if (distanceKM < 0) {
            val textDistance =
                DistanceFormatter(
                    DistanceMeasurement(
                        kotlin.math.abs(distanceKM),
                        DistanceUnit.KILOMETER
                    )
                ).getFormattedValueWithUnit(49)
            localizedString(R.string.vsr_overdue_distance, textDistance)
        } else if (days < 0) {
            localizedString(R.string.vsr_overdue_days, abs(days).toString())
        } else if (distanceKM == 0.0) {
            localizedString(R.string.vsr_due_distance_reached)
        } else if (days == 0) localizedString(R.string.vsr_due_today)
        else {
            // Unlike the overdue branches, the measurement is formatted in its own unit rather
            // than rebuilt in kilometres.
            val textDistance = DistanceFormatter(dueDistance).getFormattedValueWithUnit(49)
            return localizedString(R.string.vsr_due_in_days_and_distance, days.toString(), textDistance)
        }
    }
}
