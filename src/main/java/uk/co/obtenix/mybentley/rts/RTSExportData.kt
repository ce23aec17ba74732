/*
 * Describes the CSV export of trip statistics. Headers start with a date column followed by one
 * labelled column per metric the RTS view model reports as available. Items wrap each current trip
 * in a TripExportItem that renders its own row. Both are getters, so every access rebuilds them
 * from the view model's current data.
 */
package uk.co.obtenix.mybentley.rts

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.documents.csvexport.CSVExportData
import uk.co.obtenix.mybentley.documents.csvexport.CSVExportItem
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class RTSExportData(private val rtsViewModel: RTSViewModel) : CSVExportData {
    /**
     * Column order follows availableMetrics, so each trip row must emit its metric cells in the
     * same order for values to line up under their headers.
     */
    override fun getHeaders() = mutableListOf<String>().apply {
        add(getAppString(R.string.rts_export_date))
        addAll(
            rtsViewModel.availableMetrics().filterNotNull().map { metricType ->
                metricHeader(metricType)
            },
        )
    }

    fun metricHeader(metricType: RTSService.MetricType): String {
        // A metric without a unit label still gets a header; the label part is filled with an
        // empty string.
        val unitLabel = RTSViewModel.metricUnit(metricType)?.getCurrentUnitLabel() ?: ""
        // The when is used as an expression, so adding a MetricType value fails to compile until a
        // header branch exists for it.
        return when (metricType) {
            RTSService.MetricType.ELECTRIC_CONSUMPTION ->
                getAppString(
                        R.string.rts_export_electric_consumption,
                        unitLabel,
                    )

            RTSService.MetricType.FUEL_CONSUMPTION ->
                getAppString(
                        R.string.rts_export_fuel_consumption,
                        unitLabel,
                    )

            RTSService.MetricType.DRIVEN_MILEAGE ->
                getAppString(
                        R.string.rts_export_driven_mileage,
                        unitLabel,
                    )

            RTSService.MetricType.MILEAGE_ZERO_EMISSION ->
                getAppString(
                        R.string.rts_export_zero_emission_mileage,
                        unitLabel,
                    )

            RTSService.MetricType.TRAVEL_TIME ->
                getAppString(
                        R.string.rts_export_travel_time,
                        unitLabel,
                    )

            RTSService.MetricType.AVERAGE_SPEED ->
                getAppString(
                        R.string.rts_export_average_speed,
                        unitLabel,
                    )
        }
    }

    /**
     * toList takes a snapshot of the trips, so the export reflects the list as it stood when items
     * was read.
     */
    override fun getItems(): List<CSVExportItem> = mutableListOf<TripExportItem>().apply {
        rtsViewModel.trips.value.toList().forEach { trip ->
            add(TripExportItem(trip))
        }
    }
}
