/*
 * Accepts only notifications matching both the service id and this listener's vin; a null
 * notification vin never matches.
 */
package technology.cariad.cat.mbb.push

interface MbbVehiclePushNotificationReceivedListener : MbbPushNotificationReceivedListener {

    override fun accepts(pushNotification: MBBPushNotification<*>): Boolean =
        super.accepts(pushNotification) && pushNotification.vin == vin

    val vin: String
}
