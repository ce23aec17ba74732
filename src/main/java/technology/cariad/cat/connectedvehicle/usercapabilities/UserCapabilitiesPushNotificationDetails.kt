/*
 * Holds a push notification's VIN, optional type and result text for user capabilities. Set is the
 * concrete case.
 */
package technology.cariad.cat.connectedvehicle.usercapabilities

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

public sealed class UserCapabilitiesPushNotificationDetails(
    override val vin: String,
    private val type: String?,
    public val result: String
) : ConnectedVehicle.PushNotificationDetails {

    /**
     * Set takes result before type, but passes them on in the base class's order.
     */
    public class Set(
        vin: String,
        result: String,
        type: String?
    ) : UserCapabilitiesPushNotificationDetails(vin, type, result)

}
