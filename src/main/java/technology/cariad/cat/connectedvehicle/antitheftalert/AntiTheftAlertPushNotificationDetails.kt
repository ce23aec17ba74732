package technology.cariad.cat.connectedvehicle.antitheftalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

/**
 * Push notification detail data for anti theft alarm.
 */
data class AntiTheftAlertPushNotificationDetails(
    override val vin: String,
    val reason: AntiTheftAlertReason
) : ConnectedVehicle.PushNotificationDetails
