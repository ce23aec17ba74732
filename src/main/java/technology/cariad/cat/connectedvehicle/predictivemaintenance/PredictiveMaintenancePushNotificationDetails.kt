package technology.cariad.cat.connectedvehicle.predictivemaintenance

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

/**
 * A [PushNotificationDetails] for Predictive Maintenance.
 */
public sealed class PredictiveMaintenancePushNotificationDetails(
    override val vin: String
) : ConnectedVehicle.PushNotificationDetails {

    /**
     * A [PredictiveMaintenancePushNotificationDetails] indicating that a prediction has changed.
     *
     * @property vin The VIN of the vehicle from which this notification was received.
     */
    public class PredictionChanged internal constructor(vin: String) :
        PredictiveMaintenancePushNotificationDetails(vin)

    /**
     * A [PredictiveMaintenancePushNotificationDetails] about the status of a Lead.
     *
     * @property vin The VIN of the vehicle from which this notification was received.
     */
    public class LeadStatus internal constructor(vin: String) :
        PredictiveMaintenancePushNotificationDetails(vin)

    /**
     * A [PredictiveMaintenancePushNotificationDetails] indicating that a Lead has been created.
     *
     * @property vin The VIN of the vehicle from which this notification was received.
     */
    public class LeadCreated internal constructor(vin: String) :
        PredictiveMaintenancePushNotificationDetails(vin)

    /**
     * A [PredictiveMaintenancePushNotificationDetails] carrying hints about a Lead.
     *
     * @property vin The VIN of the vehicle from which this notification was received.
     */
    public class LeadHints internal constructor(vin: String) :
        PredictiveMaintenancePushNotificationDetails(vin)

    /**
     * A [PredictiveMaintenancePushNotificationDetails] indicating that the dealer for this
     * vehicle has changed.
     *
     * @property vin The VIN of the vehicle from which this notification was received.
     */
    public class DealerChanged internal constructor(vin: String) :
        PredictiveMaintenancePushNotificationDetails(vin)
}
