/*
 * Receives raw push bundles from the global PushNotificationManager, turns them into typed
 * MBBPushNotification objects and forwards each one to the registered listeners that accept it; it
 * also registers and deregisters the device push token with the backend. Incoming data flows from
 * onPushNotificationReceived through createPushNotification (blocked-service filter, service-id
 * dispatch, parse) into a coroutine on the connector that walks the listeners. The pushToken field
 * is set only by a successful registration and cleared by reset. Every deregistration and every
 * failed registration triggers reset, which also detaches the global listener and drops all
 * observers.
 */
package technology.cariad.cat.mbb.push

import android.content.Context
import android.os.Bundle

import kotlinx.coroutines.launch

import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.deliverSuccess
import technology.cariad.cat.mbb.alerts.GeofencingPushNotification
import technology.cariad.cat.mbb.alerts.SpeedAlertPushNotification
import technology.cariad.cat.mbb.alerts.ValetAlertPushNotification
import technology.cariad.cat.mbb.carfinder.CarFinderPushNotification
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.mobiledevicemanagment.MobileDeviceManagementPushNotification
import technology.cariad.cat.mbb.mobiledevicepairing.MobileDevicePairingPushNotification
import technology.cariad.cat.mbb.mobilekey.MobileKeyPushNotification
import technology.cariad.cat.mbb.plugandcharge.PlugAndChargePushNotification
import technology.cariad.cat.mbb.remotebatterycharge.FNSDeregisterPushRequest
import technology.cariad.cat.mbb.remotebatterycharge.FNSRegisterPushTokenRequest
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimePushNotification
import technology.cariad.cat.mbb.remoteheating.RemoteHeatingPushNotification
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashPushNotification
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockPushNotification
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationPushNotification
import technology.cariad.cat.mbb.remoteprofiletimer.RemoteProfileTimerPushNotification
import technology.cariad.cat.mbb.remotestart.RemoteStartPushNotification
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsPushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.serviceevents.ServiceEventsPushNotification
import technology.cariad.cat.mbb.status.VehicleStatusReportPushNotification
import technology.cariad.cat.mbb.theftalarm.TheftAlarmPushNotification
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingPushNotification
import technology.cariad.cat.observing.Observable
import technology.cariad.cat.observing.Observers
import technology.cariad.cat.observing.awaitChange
import technology.cariad.cat.push.PushNotificationManager
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction

/**
 * Listener bookkeeping comes from the Observers delegate, so the observers cleared in reset and
 * walked in change belong to that delegate.
 */
class MBBPushNotificationManager(
    private val mbbConnector: MBBConnector
) : Observable<MbbPushNotificationReceivedListener> by Observers<MbbPushNotificationReceivedListener>() {

    /**
     * Kept in a field so reset removes the very lambda instance that init added; a fresh lambda
     * would not be equal to it.
     */
    private val pushNotificationReceivedListener: (Context, Bundle) -> Unit = { context, notificationExtras ->
        onPushNotificationReceived(context, notificationExtras) }

    /**
     * Token from the last successful registration; null before that and after reset.
     */
    var pushToken: String? = null

    /**
     * The global listener is added only here, once per instance.
     */
    init {
        PushNotificationManager.addListener(pushNotificationReceivedListener)
    }

    fun fnsDeregisterPushToken(urlFormat: MBBConnector.URLFormat, completionHandler: CompletionHandler?, completion: Completion) {
        // With a stored token the backend is asked to deregister it; otherwise there is nothing to
        // send, so the manager resets and the completion gets null through the handler.
        if (pushToken != null) {
            sendDeregisterRequest(FNSDeregisterPushRequest(mbbConnector,
                urlFormat,
                pushToken!!
            ), completionHandler, completion)
        } else {
            reset()
            completionHandler.postOnFunction { completion(null) }
        }
    }


    /**
     * Callback method called when a push notification is received from the system.
     *
     * @param context the context used by the system to delive the intent.
     * @param notificationExtras extract information from the intent.
     * @return null if the notification carries no usable service id.
     */
    private fun onPushNotificationReceived(context: Context, notificationExtras: Bundle): Unit? {
        // Returns Unit whenever a non-blank service id is present, even if no notification object
        // could be built; returns null only when the id is absent or blank.
        notificationExtras.getServiceId()?.let {
            if (!it.rawValue.isNullOrBlank()) {
                Logger.verbose("mbbconnector") { "onPushNotificationReceived(): notificationExtras = $notificationExtras." }
                // Blocked services are fetched from the connector on every call, so changes to
                // that set apply from the next notification on.
                val notification = createPushNotification(notificationExtras, mbbConnector.blockedServices)
                notification?.let { notification ->
                    mbbConnector.launch {
                        val serviceId = notification.serviceId
                        var hasBeenForwarded = false
                        // Each listener that accepts the notification gets it. hasBeenForwarded ends
                        // true once any listener accepted and only feeds the log line.
                        awaitChange { listener ->
                            if (listener.accepts(notification)) {
                                listener.onPushNotification(notification)
                                hasBeenForwarded = true
                            }
                        }
                        Logger.debug("mbbconnector") {
                            "onPushNotificationReceived(): Received push notification with service id = $serviceId has been forwarded = $hasBeenForwarded."
                        }
                    }
                }
                return Unit
            }
        }
        return null
    }

    private fun sendDeregisterRequest(
        deregisterRequest: MBBAuthorizedRequest<*>,
        completionHandler: CompletionHandler?,
        completion: Completion
    )  {
        // Its callback receives an MBBError, or null on success.
        mbbConnector.performRequest(deregisterRequest) {
            onDeregisterCompleted(
                completionHandler,
                completion,
                it
            )
        }
    }

    /**
     * The token field is updated only after the backend answers without error, in
     * onRegisterCompleted.
     */
    fun registerPushToken(
        pushToken: PushNotificationDeviceToken,
        urlFormat: MBBConnector.URLFormat,
        completionHandler: CompletionHandler?,
        completion: Completion
    ) {
        sendRegisterRequest(
            FNSRegisterPushTokenRequest(mbbConnector,
                urlFormat,
                pushToken.token
            ), pushToken, completionHandler, completion)
    }

    private fun sendRegisterRequest(
        registerRequest: MBBAuthorizedRequest<*>,
        pushToken: PushNotificationDeviceToken,
        completionHandler: CompletionHandler?,
        completion: Completion
    ) {
        // Only the New variant sends a request. The when expression in onRegisterCompleted has no
        // else branch, so New is the only variant the compiler lets through there.
        when (pushToken) {
            is PushNotificationDeviceToken.New -> {
                mbbConnector.performRequest(registerRequest) {
                    onRegisterCompleted(
                        pushToken,
                        completionHandler,
                        completion,
                        it
                    )
                }
            }
        }
    }

    private fun onRegisterCompleted(
        pushToken: PushNotificationDeviceToken,
        completionHandler: CompletionHandler?,
        completion: Completion,
        it: MBBError?
    ) {
        // Success stores the just-registered token. Failure resets, which also detaches the
        // notification listener and clears observers, not just the token.
        if (it == null) {
            this.pushToken = when (pushToken) {
                is PushNotificationDeviceToken.New -> pushToken.token
            }
        } else {
            reset()
        }
        // The completion is delivered after the state change, so a caller already sees the updated
        // pushToken.
        deliverSuccess(it, completionHandler, completion)
    }

    /**
     * Called on a deregistration request completion.
     *
     * @param completionHandler is the completion handler.
     * @param completion is the completion.
     * @param it is the mbb error thrown if any.
     */
    private fun onDeregisterCompleted(
        completionHandler: CompletionHandler?,
        completion: Completion,
        it: MBBError?
    ) {
        // Reset happens whether or not the backend reported an error, so a failed deregistration
        // still clears the local token and listeners.
        reset()
        deliverSuccess(it, completionHandler, completion)
    }

    /**
     * Resets this push notification manager discarding all observers,
     * the push token and the internal push notification callback.
     */
    fun reset() {
        // After this no further notifications reach this instance, since nothing but init adds the
        // listener.
        PushNotificationManager.removeListener(pushNotificationReceivedListener)
        observers.clearObservers()
        pushToken = null
    }

    companion object {
        /**
         * Example: a bundle whose id is in blockedServices yields null before anything is built. A
         * bundle with id ServiceId("MDM") builds MobileDeviceManagementPushNotification and then
         * runs parse. A missing or unlisted id logs and yields null without parse.
         */
        fun createPushNotification(notificationBundle: Bundle, blockedServices: Set<ServiceId>): MBBPushNotification<*>? {
            val serviceId = notificationBundle.getServiceId()
            // A null id can never be in a Set<ServiceId>, so it falls through to the else branch's
            // logging.
            if (blockedServices.contains(serviceId)) return null
            return try {
                when (serviceId) {
                    ServiceId.mobileKeySales -> MobileKeyPushNotification(notificationBundle)
                    ServiceId.statusReport -> VehicleStatusReportPushNotification(notificationBundle)
                    ServiceId.rlu -> LockUnlockPushNotification(notificationBundle)
                    ServiceId.rheating -> RemoteHeatingPushNotification(notificationBundle)
                    ServiceId.geofence -> GeofencingPushNotification(notificationBundle)
                    ServiceId.speedAlert -> SpeedAlertPushNotification(notificationBundle)
                    ServiceId.valetAlert -> ValetAlertPushNotification(notificationBundle)
                    ServiceId.dwap -> TheftAlarmPushNotification(notificationBundle)
                    ServiceId.vts -> VehicleTrackingPushNotification(notificationBundle)
                    ServiceId.batteryCharge -> RemoteBatteryChargePushNotification(notificationBundle)
                    ServiceId.rclima -> RemotePretripClimatisationPushNotification(notificationBundle)
                    ServiceId.timerProgramming -> RemoteDepartureTimePushNotification(notificationBundle)
                    ServiceId.profilesAndTimer -> RemoteProfileTimerPushNotification(notificationBundle)
                    ServiceId.carFinder -> CarFinderPushNotification(notificationBundle)
                    ServiceId.rhonk -> RemoteHonkAndFlashPushNotification(notificationBundle)
                    ServiceId.sto -> ServiceEventsPushNotification(notificationBundle)
                    // These three ids are built from raw strings and matched by equality with the
                    // bundle's id instead of through named constants.
                    ServiceId("MDM") -> MobileDeviceManagementPushNotification(notificationBundle)
                    ServiceId("RolesNRights") -> RolesAndRightsPushNotification(notificationBundle)
                    ServiceId("SubscriptionMgmt") -> SubscriptionManagementPushNotification(notificationBundle)
                    ServiceId.pnc -> PlugAndChargePushNotification(notificationBundle)
                    ServiceId.mdp -> MobileDevicePairingPushNotification(notificationBundle)
                    ServiceId.rstart -> RemoteStartPushNotification(notificationBundle)
                    else -> {
                        // Separates a bundle with no id from one whose id has no notification
                        // type; the difference only affects the log message.
                        if (serviceId == null) {
                            Logger.info("mbbconnector") { "createPushNotification(): No serviceId found in push notification." }
                        } else {
                            Logger.info("mbbconnector") { "createPushNotification(): $serviceId is not a handled service id." }
                        }
                        null
                    }
                }?.apply { parse() }
            } catch (e: Exception) {
                // Any exception from a constructor or from parse,
                // PushNotificationBundleParseException included, is logged and turned into null,
                // so a malformed bundle never reaches listeners.
                Logger.error("mbbconnector", e) { "createPushNotification(): Failed to create push notification for service id $serviceId." }
                null
            }
        }
    }
}
