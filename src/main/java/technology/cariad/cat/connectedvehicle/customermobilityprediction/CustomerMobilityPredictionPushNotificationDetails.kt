/*
 * Sealed hierarchy of Customer Mobility Prediction push notification kinds, each passing its VIN
 * up to the base to satisfy ConnectedVehicle.PushNotificationDetails; because the class is sealed,
 * a `when` over it can cover every kind without an else branch.
 */
package technology.cariad.cat.connectedvehicle.customermobilityprediction

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

/**
 * Represents the details for push notifications specific to Customer Mobility Prediction.
 */
sealed class CustomerMobilityPredictionPushNotificationDetails(
    override val vin: String,
) : ConnectedVehicle.PushNotificationDetails {

    /**
     * Indicates that the battery charging care mode should be activated.
     */
    class CmpActivateBatteryChargingCareModeHint(
        vin: String
    ) : CustomerMobilityPredictionPushNotificationDetails(vin)

    /**
     * Holds nothing beyond the VIN and is told apart from its siblings only by its type.
     */
    class CmpHigherTwenty(
        vin: String
    ) : CustomerMobilityPredictionPushNotificationDetails(vin)

    class CmpLowerTwenty(
        vin: String
    ) : CustomerMobilityPredictionPushNotificationDetails(vin)

    /**
     * Provides a recommendation related to timers.
     */
    class CmpTimerRecommendation(
        vin: String
    ) : CustomerMobilityPredictionPushNotificationDetails(vin)
}
