/*
 * Holds a push device token; New is the only subtype that carries one.
 */
package technology.cariad.cat.mbb.push

sealed class PushNotificationDeviceToken {
    abstract val token: String
    data class New(override val token: String) : PushNotificationDeviceToken()
}
