/*
 * Builds the services a UserAccount owns, seeding the BLE and consent services with state restored
 * from the "user_account" JSON store. That store is read on each call; a default backend configuration
 * is read once, when the object is first accessed, and the same value then serves every later call.
 * UserAccount calls these builders from its init block in dependency order. The other builders
 * take their collaborators as arguments and only wrap constructor calls.
 */
package uk.co.obtenix.mybentley.login.useraccount

import android.net.Uri
import de.ixmevex.bentleyconnector.dealers.DealerService
import de.ixmevex.bentleyconnector.idk.IDKService
import de.ixmevex.bentleyconnector.legals.LegalService
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.utility.extensions.decodeJSONObject
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.common.data.BackendPreset
import uk.co.obtenix.mybentley.common.data.CoreConnectors
import uk.co.obtenix.mybentley.common.data.IdentityProvider
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.data.configuration.DefaultBackendConfiguration
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.login.consent.IDKAppConsentService
import uk.co.obtenix.mybentley.login.data.ObservableRolesAndRights
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.navigation.mydestinations.data.PoiSyncService
import uk.co.obtenix.mybentley.push.PushNotificationChannelManager
import uk.co.obtenix.mybentley.settings.legal.data.AccountLegalService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.vehicle.VehicleManager

object UserAccountFactory {
    /**
     * Read from the store on each access, so later removal of the store, as in logout, is
     * reflected in this value.
     */
    private val persistedAccount get() = PersistenceHelper.restoreJSONObject(ApplicationContextProvider.applicationContext, "user_account")
    /**
     * Built from BackendPreset.currentCustomPreset() (the debug-preference snapshot) rather than
     * from the configuration in CoreConnectors.
     */
    private val defaultConfiguration = DefaultBackendConfiguration(BackendPreset.currentCustomPreset())

    fun createAccountLegalService(legalService: LegalService, bentleyConnector: BentleyConnector, consentV1IdkURL: Uri) =
        AccountLegalService(legalService, bentleyConnector, consentV1IdkURL)

    /**
     * Besides the given collaborators, the BLE service gets its saved state from the "bleService"
     * key, which UserAccount.persist() writes. The persistence delegate passed in is the
     * UserAccount itself.
     */
    fun createBleService(
        mbbConnector: MBBConnector,
        backendConfiguration: BackendConfiguration,
        observableRolesAndRights: ObservableRolesAndRights,
        authenticationManager: AuthenticationManager,
        persistenceDelegate: PersistenceDelegate,
        idkConsentService: IDKAppConsentService
    ): BLEService = BLEService(
        mbbConnector,
        backendConfiguration,
        observableRolesAndRights,
        authenticationManager,
        persistedAccount?.decodeJSONObject("bleService"),
        persistenceDelegate,
        idkConsentService
    )


    /**
     * The URL comes from the default preset, not from any argument, so only the HTTP client varies
     * between calls.
     */
    internal fun createDealerService(httpClient: HttpClient): DealerService {
        return DealerService(defaultConfiguration.portalAuthUrl, httpClient)
    }

    /**
     * Saved consent state comes from the "idkConsentService" key, or null when nothing was stored.
     */
    fun createIdkConsentService(
        userAccount: UserAccount
    ) = IDKAppConsentService(
        userAccount,
        persistedAccount?.decodeJSONObject("idkConsentService")
    )

    fun createIdkService(
        identityProvider: IdentityProvider,
        legalConsentURL: Uri,
        loginScopeConsentURL: Uri,
        idkBaseUrl: Uri,
        httpClient: HttpClient
    ): IDKService {
        return IDKService(
            identityProvider,
            legalConsentURL,
            loginScopeConsentURL,
            idkBaseUrl,
            httpClient
        )
    }

    fun createLegalService(consentV1URL: Uri, consentV1IdkURL: Uri, httpClient: HttpClient): LegalService {
        return LegalService(consentV1URL, consentV1IdkURL, httpClient)
    }

    /**
     * Adds the application context and the LocationProvider object to the account and its vehicle
     * manager.
     */
    fun createNavigationContext(userAccount: UserAccount, vehicleManager: VehicleManager) = NavigationContext(
        ApplicationContextProvider.applicationContext,
        userAccount,
        vehicleManager,
        LocationProvider
    )

    fun createPoiSyncService(vehicleManager: VehicleManager, coreConnectors: CoreConnectors) = PoiSyncService(
        vehicleManager,
        coreConnectors
    )

    /**
     * Like the navigation context, this is given the application context.
     */
    internal fun createPushChannelManager(vehicleManager: VehicleManager) = PushNotificationChannelManager(
        ApplicationContextProvider.applicationContext,
        vehicleManager
    )
}
