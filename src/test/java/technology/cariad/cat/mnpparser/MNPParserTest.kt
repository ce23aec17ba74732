/*
 * Tests of the connected-vehicle push parsing: a push Bundle becomes the typed PushNotification of
 * the feature its serviceId names, malformed or unknown pushes are ignored, and the features with
 * their own parsing rules (anti-theft reasons, geofence zone events, climatisation operations).
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.connectedvehicle.ConnectedVehicle.PushNotification
import technology.cariad.cat.connectedvehicle.alerts.geofence.GeofencePushNotificationDetails
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlertReason
import technology.cariad.cat.connectedvehicle.charging.ChargingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.climatisation.ClimatisationPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Each test passes a Bundle of string extras to MNPParser.parseNotification and checks the
 * notification type and details it returns, or null.
 */
@RunWith(RobolectricTestRunner::class)
class MNPParserTest {
    /**
     * Builds a Bundle that holds only string extras.
     */
    private fun push(vararg pairs: Pair<String, String>) = Bundle().apply {
        pairs.forEach { (key, value) -> putString(key, value) }
    }

    @Test
    fun pushBundleParsesIntoItsFeaturesDetails() {
        // The VIN is given under vin-1 here and still reaches the details. The task startCharging
        // selects the Start action.
        val notification = MNPParser.parseNotification(
            push(
                "serviceId" to "charging", "task" to "startCharging", "vin-1" to "WBA001",
                "result" to "successful", "requestID" to "r-1", "type" to "BFF"
            )
        ) as PushNotification.Charging

        val details = notification.details as ChargingPushNotificationDetails.Action.Start
        assertEquals("WBA001", details.vin)
        assertEquals("r-1", details.requestId)
        assertEquals("successful", details.result)

        // unknown feature, unknown task and a missing required key are all ignored
        assertNull(MNPParser.parseNotification(push("serviceId" to "teleporter", "vin" to "WBA001")))
        assertNull(MNPParser.parseNotification(push("serviceId" to "charging", "task" to "fly", "vin" to "WBA001", "result" to "x")))
        // Unlike the accepted push above, this stopCharging push has no requestID, and it gives
        // its VIN under vin.
        assertNull(MNPParser.parseNotification(push("serviceId" to "charging", "task" to "stopCharging", "vin" to "WBA001", "result" to "x")))
    }

    @Test
    fun antiTheftAlertDropsTheTheftPrefixOfItsReason() {
        // Here the VIN arrives under VIN in upper case.
        val notification = MNPParser.parseNotification(
            push("serviceId" to "antiTheftAlert", "VIN" to "WBA001", "result" to "theftalarm_door")
        ) as PushNotification.AntiTheftAlert

        assertEquals(AntiTheftAlertReason.DOOR, notification.details.reason)
    }

    @Test
    fun geofenceVehicleEventsAreReadFromTheResult() {
        // Local helper that returns the parsed details, or null when no notification results.
        fun geofence(task: String, result: String) = MNPParser.parseNotification(
            push("serviceId" to "geofence", "task" to task, "vin" to "WBA001", "result" to result, "requestID" to "r-2")
        )?.details

        // A vehicleInitiated task takes its event from result. Leaving the forbidden zone carries
        // only the VIN, with no request ID.
        assertEquals(
            GeofencePushNotificationDetails.VehicleLeftRestrictedZone("WBA001"),
            geofence("vehicleInitiated", "vehicle_exits_forbidden_zone")
        )
        // activateGeofence gives an Action with the result as its status, the requestID, and the
        // operation from the task. The second field is null here.
        assertEquals(
            GeofencePushNotificationDetails.Action(
                "WBA001", null, VehicleAction.Status.successful, "r-2",
                GeofencePushNotificationDetails.Action.Operation.ACTIVATE
            ),
            geofence("activateGeofence", "successful")
        )
        // successful names no zone event, so a vehicleInitiated push with it yields null.
        assertNull(geofence("vehicleInitiated", "successful"))
    }

    @Test
    fun climatisationTasksNameTheirOperation() {
        // The cast throws if parseNotification returns null, so every call must yield an Action.
        fun operation(task: String) = (MNPParser.parseNotification(
            push("serviceId" to "climatisation", "task" to task, "vin" to "WBA001", "result" to "in_progress", "requestID" to "r-3")
        )?.details as ClimatisationPushNotificationDetails.Action).operation

        assertEquals(ClimatisationPushNotificationDetails.Action.Operation.START, operation("startClimatisation"))
        assertEquals(ClimatisationPushNotificationDetails.Action.Operation.SET_TIMERS, operation("setClimatisationTimers"))
        // climaAction still parses into an Action, but one whose operation is null.
        assertNull(operation("climaAction"))
    }
}
