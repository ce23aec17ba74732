/*
 * Maps a predictive maintenance bundle to one of five detail types chosen by the result string,
 * each carrying only the VIN read up front.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.predictivemaintenance.PredictiveMaintenancePushNotificationDetails

internal fun parsePredictiveMaintenancePushNotification(bundle: Bundle): PredictiveMaintenancePushNotificationDetails {
    val vin = bundle.vin
    // Results must match these snake_case values exactly; any other value throws
    // MNPFormatException, which includes the received result.
    return bundle.result.let { result ->
        when (result) {
            "prediction_changed" -> PredictiveMaintenancePushNotificationDetails.PredictionChanged(vin)

            "dealer_changed" -> PredictiveMaintenancePushNotificationDetails.DealerChanged(vin)

            "lead_hints" -> PredictiveMaintenancePushNotificationDetails.LeadHints(vin)

            "lead_created" -> PredictiveMaintenancePushNotificationDetails.LeadCreated(vin)

            "lead_status" -> PredictiveMaintenancePushNotificationDetails.LeadStatus(vin)

            else -> throw MNPFormatException("Unspecified result received when parsing with $result")
        }
    }
}
