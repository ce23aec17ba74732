/*
 * Turns one trip into a CSV row of plain text cells. The row has a start-date cell first, then one
 * cell per supported metric in a fixed order. Each metric is formatted by the trip and then
 * stripped of the average prefix and decimal commas, so that numbers parse and don't split columns.
 */
package uk.co.obtenix.mybentley.rts

import android.content.Context
import uk.co.obtenix.mybentley.documents.csvexport.CSVExportItem
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.TripViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils

class TripExportItem(private val trip: TripViewModel) : CSVExportItem {
    /**
     * A metric the trip can't format becomes an empty string, so the row keeps its column position
     * instead of shrinking.
     */
    override fun getRow(context: Context): List<String> = mutableListOf<String>().apply {
        add(
            // Remove needless formatting commas that may upset CSV writer functions
            trip.formatStartTime(AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR).replace(",", " "),
        )
        // Example: a formatted value of "Ø 12,5" becomes "12.5" after both replacements. Like the
        // headers, the row has this column only when electric consumption is supported.
        if (trip.electricConsumptionSupported.value == true) {
            add(
                trip
                    .createFormattedValue(RTSService.MetricType.ELECTRIC_CONSUMPTION, false)
                    ?.getFormattedText()
                    // Remove any formatting symbols or commas
                    ?.replace("Ø ", "")
                    ?.replace(",", ".") ?: "",
            )
        }
        // The fuel cell is added only when support is exactly true. A null or false flag drops the
        // column from this row altogether.
        if (trip.fuelConsumptionSupported.value == true) {
            add(
                trip
                    .createFormattedValue(RTSService.MetricType.FUEL_CONSUMPTION, false)
                    ?.getFormattedText()
                    // Remove any formatting symbols or commas
                    ?.replace("Ø ", "")
                    ?.replace(",", ".") ?: "",
            )
        }
        // For distance metrics, the placeholder "--" is turned into "0" before the other
        // replacements, so a trip with no distance exports as zero rather than a dash.
        add(
            trip
                .createFormattedValue(RTSService.MetricType.DRIVEN_MILEAGE, false)
                ?.getFormattedText()
                ?.replace("--", "0")
                // Remove any formatting symbols or commas
                ?.replace("Ø ", "")
                ?.replace(",", ".") ?: "",
        )
        // Like the fuel cell, this column exists only when zero-emission distance support is
        // exactly true.
        if (trip.zeroEmissionDistanceSupported.value == true) {
            add(
                trip
                    .createFormattedValue(RTSService.MetricType.MILEAGE_ZERO_EMISSION, false)
                    ?.getFormattedText()
                    ?.replace("--", "0")
                    // Remove any formatting symbols or commas
                    ?.replace("Ø ", "")
                    ?.replace(",", ".") ?: "",
            )
        }

        // Travel time and average speed are always emitted, in this order, matching the enum order
        // used for the header branches.
        add(
            trip
                .createFormattedValue(RTSService.MetricType.TRAVEL_TIME, false)?.getFormattedText()
                // Remove any formatting symbols or commas
                ?.replace("Ø ", "")
                ?.replace(",", ".") ?: "",
        )
        add(
            trip.createFormattedValue(RTSService.MetricType.AVERAGE_SPEED, false)?.getFormattedText()
                // Remove any formatting symbols or commas
                ?.replace("Ø ", "")
                ?.replace(",", ".") ?: "",
        )
    }
}
