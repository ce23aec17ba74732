/*
 * Routes incoming push notification bundles to per-service handlers. Once register() adds the
 * listener to PushNotificationManager, each bundle goes through onPushReceived, which asks
 * MBBConnector to parse it into a typed notification. It then looks up the handler keyed by that
 * notification's exact runtime class and calls handle on it. The handler map is built once, on
 * first use, and shared by every later push. unregister() must pass the same listener instance
 * that register() added, which is why the listener is kept in a field.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context
import android.os.Bundle

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.alerts.GeofencingPushNotification
import technology.cariad.cat.mbb.alerts.SpeedAlertPushNotification
import technology.cariad.cat.mbb.alerts.ValetAlertPushNotification
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimePushNotification
import technology.cariad.cat.mbb.remoteheating.RemoteHeatingPushNotification
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashPushNotification
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockPushNotification
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationPushNotification
import technology.cariad.cat.mbb.status.VehicleStatusReportPushNotification
import technology.cariad.cat.mbb.theftalarm.TheftAlarmPushNotification
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingPushNotification
import technology.cariad.cat.push.PushNotificationManager

import uk.co.obtenix.mybentley.alerts.geofence.domain.GeofencingPushHandler
import uk.co.obtenix.mybentley.alerts.speed.domain.SpeedAlertPushHandler
import uk.co.obtenix.mybentley.alerts.valet.domain.ValetAlertPushHandler
import uk.co.obtenix.mybentley.rah.domain.RAHPushHandler
import uk.co.obtenix.mybentley.rbc.domain.RBCPushHandler
import uk.co.obtenix.mybentley.rdt.domain.RDTPushHandler
import uk.co.obtenix.mybentley.rhf.domain.RHFPushHandler
import uk.co.obtenix.mybentley.rlu.domain.RLUPushHandler
import uk.co.obtenix.mybentley.rpc.domain.RPCPushHandler
import uk.co.obtenix.mybentley.theftalarm.dwa.domain.DWAPushHandler
import uk.co.obtenix.mybentley.theftalarm.vts.domain.VTSPushHandler
import uk.co.obtenix.mybentley.vsr.domain.VSRPushHandler

/**
 * The receiving end of push notifications.
 *
 * All notifications are sent to [messageHandler], which tries to deserialize the notification
 * and then hand it over to a suitable [ServicePushHandler].
 *
 * [ServicePushHandler]s use the [NotificationPresenter] to show notifications so the user knows
 * something happened.
 */
object ServicePushConfigurations {
    /**
     * Stored as a single lambda instance so that register and unregister hand
     * PushNotificationManager the identical object. The Context argument is ignored.
     */
    private val messageHandler: (Context, Bundle) -> Unit = { _, bundle ->
        onPushReceived(bundle)
    }
    /**
     * Built on the first read of handlerMap, so each handler is created only once and then reused
     * for every push.
     */
    private val handlers by lazy { buildHandlerMap() }
    val handlerMap: Map<Class<*>, ServicePushHandler<*>>
        get() = handlers

    /**
     * Keys are exact classes, and onPushReceived looks them up with pushMessage::class.java. A
     * subclass of one of these notification types would therefore find no handler.
     */
    private fun buildHandlerMap(): Map<Class<*>, ServicePushHandler<*>> {
        return mapOf(
            LockUnlockPushNotification::class.java to RLUPushHandler(),
            VehicleStatusReportPushNotification::class.java to VSRPushHandler(),
            RemoteHeatingPushNotification::class.java to RAHPushHandler(),
            RemoteBatteryChargePushNotification::class.java to RBCPushHandler(),
            RemotePretripClimatisationPushNotification::class.java to RPCPushHandler(),
            RemoteDepartureTimePushNotification::class.java to RDTPushHandler(),
            RemoteHonkAndFlashPushNotification::class.java to RHFPushHandler(),
            TheftAlarmPushNotification::class.java to DWAPushHandler(),
            VehicleTrackingPushNotification::class.java to VTSPushHandler(),
            GeofencingPushNotification::class.java to GeofencingPushHandler(),
            SpeedAlertPushNotification::class.java to SpeedAlertPushHandler(),
            ValetAlertPushNotification::class.java to ValetAlertPushHandler(),
        )
    }

    /**
     * Returns null, and shows nothing, when the bundle does not parse into a notification or when
     * no handler is registered for its class. The unchecked cast widens the handler's type
     * parameter so that handle can be called, since handle accepts any MBBPushNotification.
     */
    private fun onPushReceived(bundle: Bundle): Unit? = MBBConnector
        .parsePushNotification(bundle)
        ?.let { pushMessage ->
            @Suppress("UNCHECKED_CAST")
            val handler = handlerMap[pushMessage::class.java] as ServicePushHandler<MBBPushNotification<*>>?

            handler?.handle(pushMessage)
        }

    fun register() {
        PushNotificationManager.addListener(messageHandler)
    }

    fun unregister() {
        PushNotificationManager.removeListener(messageHandler)
    }
}
