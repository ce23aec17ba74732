/*
 * Defines the base for per-service push handlers and the message they produce. handle asks the
 * subclass's createMessage for a UserFacingPushMessage, and a null result stops there. Otherwise
 * showNotification resolves the title and body text and packs them with the subclass's
 * notification id and category into a NotificationInformation. It passes that to
 * NotificationPresenter and only then calls onNotificationShown. Body text is kept as a function
 * of the vehicle title, so it is produced at display time and can name the vehicle when one is
 * found.
 */
package uk.co.obtenix.mybentley.push

import androidx.annotation.StringRes

import java.io.Serializable

import technology.cariad.cat.mbb.push.MBBPushNotification

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.domain.AppIntent
import uk.co.obtenix.mybentley.common.domain.AppIntentConvertible
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Questions to be answered when implementing this:
 * 1. When do we show a notification
 * 2. What text do we show
 */
abstract class ServicePushHandler<PushMessage : MBBPushNotification<*>> {
    /**
     * The message is a function of the vehicle title rather than a fixed string. A title resource
     * id of 0, the default, means no title, and getMessageText then falls back to the handler's
     * fallbackMessageResId.
     */
    data class UserFacingPushMessage(
        private val message: (vehicleTitle: String?) -> String,
        @StringRes private val titleStringResourceId: Int = 0,
        @StringRes private val functionLinkStringResourceId: Int = 0,
        private val mainIntent: AppIntent? = null,
        private val actionIntent: UserfacingAppIntent? = null,
        private val isError: Boolean = false,
        private val showInForeground: Boolean = false,
        private val notificationCategory: String = "status"
    ) : Serializable {

        fun getActionIntent() = actionIntent

        fun getMainIntent() = mainIntent

        fun getMessage() = message

        fun isShowInForeground() = showInForeground

        fun getTitleStringResId() = titleStringResourceId

        fun isError() = isError

        /**
         * Convenience form taking two string resources. The message resource is formatted with the
         * vehicle title as its argument, and the fallback resource is used when no title is known.
         * Unlike the primary constructor, mainIntent is required here.
         */
        constructor(
            @StringRes messageStringResourceId: Int,
            @StringRes messageFallbackStringResourceId: Int,
            @StringRes titleStringResourceId: Int = 0,
            mainIntent: AppIntent,
            actionIntent: UserfacingAppIntent? = null,
            isError: Boolean = false,
            showInForeground: Boolean = false,
            notificationCategory: String = "status"
        ) : this(
            message = { vehicleTitle ->
                buildMessageText(messageStringResourceId, messageFallbackStringResourceId, vehicleTitle)
            },
            titleStringResourceId = titleStringResourceId,
            mainIntent = mainIntent,
            actionIntent = actionIntent,
            isError = isError,
            showInForeground = showInForeground,
            notificationCategory = notificationCategory,
        )

        companion object {
            private fun buildMessageText(
                @StringRes messageStringResourceId: Int,
                @StringRes messageFallbackStringResourceId: Int,
                vehicleTitle: String?
            ): String {
                // Example: with the title "My car", the first resource is formatted with "My car"
                // as its argument. With null, the fallback resource is loaded with no arguments.
                return if (vehicleTitle != null) {
                    getStringWithArgs(messageStringResourceId, vehicleTitle)
                } else {
                    getStringWithArgs(messageFallbackStringResourceId)
                }
            }
        }
    }

    abstract fun isRelevantTo(vehicle: Vehicle): Boolean

    /**
     * Every push routed here reaches createMessage, so that method is the only place a subclass
     * can decide to stay silent.
     */
    fun handle(pushNotification: PushMessage) {
        pushNotification.let { pushMessage ->
            createMessage(pushMessage)?.also {
                showNotification(pushMessage, it)
            }
        }
    }

    /**
     * Return null to not show a notification.
     *
     * Return a !null message to show a notification and pass the message object back to
     * [onNotificationShown], which is only called when a notification was actually displayed.
     */
    abstract fun createMessage(pushNotification: PushMessage): UserFacingPushMessage?

    open fun onNotificationShown(
        pushNotification: MBBPushNotification<*>,
        userFacingPushMessage: UserFacingPushMessage
    ) {
        // noop
    }

    /**
     * The notification is presented before onNotificationShown is called. This keeps the promise
     * in createMessage's comment that the callback only follows an actual display.
     */
    private fun showNotification(
        pushNotification: MBBPushNotification<*>,
        pushMessage: UserFacingPushMessage
    ) {
        val context = ApplicationContextProvider.applicationContext

        // notificationText comes from the title resource or the fallback. The body comes from the
        // vehicle title, which is null when the notification's VIN matches no vehicle of the
        // current account.
        val notificationText = getMessageText(pushMessage)
        val vehicleTitle = pushNotification.getVehicleTitle()

        val message = pushMessage.getMessage().invoke(vehicleTitle)

        val information = NotificationInformation(
            notificationId,
            notificationText,
            message,
            category,
            pushMessage.isShowInForeground(),
            pushMessage.isError(),
            pushMessage.getMainIntent(),
            pushMessage.getActionIntent(),
        )
        NotificationPresenter.createNotification(context, information)
        onNotificationShown(pushNotification, pushMessage)
    }

    abstract val category: String

    abstract val notificationId: Int

    @get:StringRes abstract val fallbackMessageResId: Int

    /**
     * Example: a message built without a title id keeps the default 0, so this returns the string
     * for fallbackMessageResId.
     */
    fun getMessageText(userFacingPushMessage: UserFacingPushMessage): String {
        val titleStringId = userFacingPushMessage.getTitleStringResId()
            .takeIf { it != 0 }
            ?: fallbackMessageResId

        return getStringWithArgs(titleStringId)
    }

    /**
     * The label is resolved to a string now, not when the notification is displayed.
     */
    fun createTitledIntent(
        @StringRes titleStringId: Int,
        appIntent: AppIntent
    ): UserfacingAppIntent {
        return UserfacingAppIntent(getStringWithArgs(titleStringId), appIntent)
    }

    /**
     * Same as createTitledIntent, after converting the argument with toAppIntent.
     */
    fun createTitledIntentFor(
        @StringRes titleStringId: Int,
        appIntentConvertible: AppIntentConvertible
    ): UserfacingAppIntent {
        return createTitledIntent(titleStringId, appIntentConvertible.toAppIntent())
    }
}
