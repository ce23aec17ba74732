/*
 * Entry point of the push parsing: turns a connected-vehicle push Bundle into the typed
 * ConnectedVehicle.PushNotification of its feature. The Bundle's "serviceId" names the feature by
 * its capability identifier (e.g. "charging", "climatisation"); the feature's parser then reads
 * vin, task, result and requestID. A Bundle of no known feature, or one its parser rejects, gives
 * null, so a Vehicle ignores it.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.ConnectedVehicle.PushNotification
import technology.cariad.cat.loggerinterface.Logger

object MNPParser {

    fun parseNotification(bundle: Bundle): PushNotification<*>? = try {
        when (bundle.getString("serviceId")) {
            "access" -> PushNotification.Access(bundle.parseAccessPushNotification())
            "antiTheftAlert" -> PushNotification.AntiTheftAlert(bundle.parseAntiTheftAlertPushNotification())
            "auxiliaryHeating" -> PushNotification.AuxiliaryHeating(bundle.parseAuxiliaryHeatingPushNotification())
            "charging" -> PushNotification.Charging(bundle.parseChargingPushNotification())
            "childPresenceAlert" ->
                PushNotification.ChildPresenceDetection(bundle.parseChildPresenceDetectionPushNotification())
            "climatisation" -> PushNotification.Climatisation(bundle.parseClimatisationPushNotification())
            "customerMobilityPrediction" ->
                PushNotification.CustomerMobilityPrediction(bundle.parseCustomerMobilityPredictionPushNotification())
            "engineControl" -> PushNotification.EngineControl(bundle.parseEngineControlPushNotification())
            "geofence" -> PushNotification.Geofence(bundle.parseGeofencePushNotification())
            "honkAndFlash" -> PushNotification.HonkAndFlash(bundle.parseHonkAndFlashPushNotification())
            "mobileDevicePairing" ->
                PushNotification.MobileDevicePairing(parseMobileDevicePairingPushNotification(bundle))
            "onlineCarCare" -> PushNotification.OnlineCarCare(parseOnlineCarCarePushNotification(bundle))
            "onlineRemoteUpdate" -> PushNotification.OnlineRemoteUpdate(parseOnlineRemoteUpdatePushNotification(bundle))
            "predictiveMaintenance" ->
                PushNotification.PredictiveMaintenance(parsePredictiveMaintenancePushNotification(bundle))
            "speedAlert" -> PushNotification.SpeedAlert(parseSpeedAlertPushNotification(bundle))
            "userCapabilities" -> PushNotification.UserCapabilities(parseUserCapabilitiesPushNotification(bundle))
            "valetAlert" -> PushNotification.ValetAlert(parseValetAlertPushNotification(bundle))
            "vehicleHealthWarnings" ->
                PushNotification.VehicleHealthWarnings(parseVehicleHealthWarningsPushNotification(bundle))
            else -> null
        }
    } catch (e: MNPFormatException) {
        Logger.warn(throwable = e) { "parseNotification(): ignoring malformed push notification" }
        null
    }
}
