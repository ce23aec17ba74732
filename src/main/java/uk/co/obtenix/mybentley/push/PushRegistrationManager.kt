/*
 * Links the Firebase push token to the backends and switches between service pushes and app
 * pushes. The singleton's init runs the same switch as registerForPushNotifications: service
 * configurations on, app receiver off. Registration fetches the FCM token on the worker handler
 * and stores it in the inherited token. onTokenChanged sends each new token twice through one
 * MBBConnector, once to the MBB base URL and once to the ODP one. Each request has its own
 * callback, which only logs. Unregistration reverses the switch, clears the token at once and
 * unregisters from Firebase in the background. Failures are logged, not rethrown.
 */
package uk.co.obtenix.mybentley.push

import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.push.PushNotificationDeviceToken
import technology.cariad.cat.mbbauth.AppInformation
import technology.cariad.cat.utility.extensions.warnSdkError
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.login.consent.IDKAppConsentService
import uk.co.obtenix.mybentley.login.domain.PushRegistrationHandler

internal object PushRegistrationManager : PushRegistrationHandler() {

    private val PUSH_PLATFORM = AppInformation.PushPlatform.GOOGLE
    fun getPushPlatform(): AppInformation.PushPlatform = PUSH_PLATFORM

    init {
        ServicePushConfigurations.register()
        AppServicePushConfigurations.unregisterReceiver()
    }

    override fun onTokenChanged(newToken: String) {
        // Both registrations below share this connector and one backend configuration, so both
        // URLs come from the same snapshot.
        val mbbConnector = BackendManager.mbbConnector
        val mbbBackendConfiguration = BackendManager.createBackendConfiguration()

        //register token in MBB
        mbbConnector.registerPushToken(
            pushToken = PushNotificationDeviceToken.New(
                newToken
            ),
            urlFormat = MBBConnector.URLFormat.Mal(mbbBackendConfiguration.mbbMalBaseUrl),
            completion = { error ->
                onPushTokenRegisteredOnMbb(newToken, error)
            }
        )

        //register token in ODP
        mbbConnector.registerPushToken(
            pushToken = PushNotificationDeviceToken.New(
                newToken
            ),
            urlFormat = MBBConnector.URLFormat.Mal(mbbBackendConfiguration.odpMalBaseUrl),
            completion = { error ->
                onPushTokenRegisteredOnOdp(newToken, error)
            }
        )
    }

    /**
     * A null error means success. The two backend callbacks are independent, so one may succeed
     * while the other fails.
     */
    private fun onPushTokenRegisteredOnMbb(newToken: String, e: MBBError?) {
        if (e == null) {
            L.logDebug { mbbRegistrationSuccessMessage(newToken) }
        } else {
            L.warnSdkError(e) { mbbRegistrationFailureMessage() }
        }
    }

    /**
     * The full token is written into this debug message.
     */
    private fun mbbRegistrationSuccessMessage(newToken: String) = "registerForPushNotifications, handleNewToken(): Successfully registered the push token '$newToken' on MBB."

    private fun mbbRegistrationFailureMessage() = "registerForPushNotifications, handleNewToken(): The push token could not be registered on MBB!"

    private fun onPushTokenRegisteredOnOdp(newToken: String, e: MBBError?) {
        if (e == null) {
            L.logDebug { odpRegistrationSuccessMessage(newToken) }
        } else {
            L.warnSdkError(e) { odpRegistrationFailureMessage() }
        }
    }

    private fun odpRegistrationSuccessMessage(newToken: String) = "registerForPushNotifications, handleNewToken(): Successfully registered the push token $newToken on ODP."

    private fun odpRegistrationFailureMessage() = "registerForPushNotifications, handleNewToken(): The push token could not be registered on ODP!"

    private suspend fun initializeBentleyPushToken() {
        // Setting the inherited token hands a new one to onTokenChanged, which sends it to the
        // backends.
        setToken(FirebaseMessagingUtil.register())
        L.logDebug { firebaseTokenMessage() }
    }

    fun registerForPushNotifications(idkConsentService: IDKAppConsentService?) {
        L.logDebug { registerMessage() }
        // Service push handling is enabled before the token fetch starts, so it is active even if
        // the fetch later fails.
        ServicePushConfigurations.register()
        // This unregisters the App Push Handler listener whilst we enable service push notifications.
        AppServicePushConfigurations.unregisterReceiver()

        // Runs asynchronously: this method returns before the token is known, and any exception
        // ends in a warning log only.
        WorkerHandler.launch {
            try {
                initializeBentleyPushToken()
            } catch (e: Exception) {
                L.logWarn(e) { registrationErrorMessage() }
            }
        }
    }

    fun unregisterForPushNotifications() {
        L.logDebug { unregisterMessage() }
        ServicePushConfigurations.unregister()
        // This allows App Push notifications again.
        AppServicePushConfigurations.registerReceiver()
        // The token is cleared synchronously, before the Firebase unregistration has run or
        // succeeded.
        setToken(null)

        WorkerHandler.launch {
            try {
                // A failure here leaves the Firebase side registered even though the local token
                // is already null.
                FirebaseMessagingUtil.unregister()
            } catch (e: Exception) {
                L.logWarn(e) { unregistrationErrorMessage() }
            }
        }
    }

    private fun firebaseTokenMessage() = "registerForPushNotifications(): Received FCM pushToken '$token'."

    private fun registerMessage() = "registerForPushNotifications()"
    private fun unregisterMessage() = "unregisterForPushNotifications()"

    private fun registrationErrorMessage() = "registerForPushNotifications(): Error while registering for firebase"
    private fun unregistrationErrorMessage() = "unregisterForPushNotifications(): Error while unregistering for firebase"
}
