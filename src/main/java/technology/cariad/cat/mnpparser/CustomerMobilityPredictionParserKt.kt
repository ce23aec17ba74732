/*
 * Maps a customer mobility prediction push Bundle to one of four details variants, chosen by task.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.customermobilityprediction.CustomerMobilityPredictionPushNotificationDetails

/**
 * Each variant carries only vin; type, result and requestID are never read, so they may be absent.
 * The "cmpActivateBCCMHint" task maps to the battery charging care mode hint variant, and any
 * other task throws MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseCustomerMobilityPredictionPushNotification():
    CustomerMobilityPredictionPushNotificationDetails = when (task) {
    "cmpLowerTwenty" -> CustomerMobilityPredictionPushNotificationDetails.CmpLowerTwenty(
        vin = vin
    )
    "cmpHigherTwenty" -> CustomerMobilityPredictionPushNotificationDetails.CmpHigherTwenty(
        vin = vin
    )
    "cmpTimerRecommendation" -> CustomerMobilityPredictionPushNotificationDetails.CmpTimerRecommendation( // ktlint-disable max-line-length
        vin = vin
    )
    "cmpActivateBCCMHint" -> CustomerMobilityPredictionPushNotificationDetails.CmpActivateBatteryChargingCareModeHint( // ktlint-disable max-line-length
        vin = vin
    )
    else -> throw MNPFormatException("Unexpected task (${task}) for cmp push notification.")
}
