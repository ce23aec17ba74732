/*
 * Bundles every client and connector built for one backend configuration, so they can be created,
 * released or logged out together. create builds the OkHttp stack first and layers request
 * managers and HttpClient wrappers on top of it. It then builds the identity connector and, from
 * that, the Ktor, Bentley, MBB and connected-vehicle connectors. BackendManager owns one instance
 * at a time and calls releaseConnectors before replacing it.
 */
package uk.co.obtenix.mybentley.common.data

import android.content.Context
import io.ktor.client.engine.okhttp.OkHttp
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Locale
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.mbb.MBBConnector
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.data.factory.CoreConnectorsFactory
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper

class CoreConnectors(
    val backendConfiguration: BackendConfiguration,
    val requestManager: RequestManager,
    val httpClient: HttpClient,
    val downloadHttpClient: HttpClient,
    val ktorHttpClient: io.ktor.client.HttpClient,
    val idkConnector: IdentityKit.Connector,
    val bentleyConnector: BentleyConnector,
    val mbbConnector: MBBConnector,
    val vcfConnector: ConnectedVehicle.Connector
) {
    companion object {
        fun create(
            context: Context, locale: Locale, backendConfiguration: BackendConfiguration,
            delayMockResponses: Boolean
        ): CoreConnectors {
            // One cookie manager that accepts all cookies is passed to both OkHttp clients below,
            // so the download client shares cookies with the main client.
            val cm = CookieManager()
            cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

            val httpClient: okhttp3.OkHttpClient = CoreConnectorsFactory.createOkHttpClient(context, cm)

            val requestManager = CoreConnectorsFactory.createRequestManager(context, backendConfiguration, delayMockResponses, httpClient)
            val okHttpClient = CoreConnectorsFactory.createHttpClient(requestManager)
            // Built on its own request manager and its own OkHttp client, so it shares neither
            // with the main client.
            val downloadHttpClient = CoreConnectorsFactory.createHttpClient(
                CoreConnectorsFactory.createRequestManager(context, backendConfiguration, delayMockResponses, CoreConnectorsFactory.createOkHttpClient(context, cm, false))
            )
            val appInformation = CoreConnectorsFactory.createAppInformation()
            // The identity connector must exist before identityProvider and the Ktor client, since
            // both are built from it.
            val idkConnector = CoreConnectorsFactory.createIdentityKitConnector(context, okHttpClient, backendConfiguration)
            val identityProvider = IdentityProvider(idkConnector)
            // With the real backend, Ktor reuses the main OkHttpClient and its cookies; in either
            // mock mode it runs on a mock engine fed by the same requestManager.
            val ktorClientEngine = if (backendConfiguration.backendMode == BackendMode.BACKEND) {
                OkHttp.create { preconfigured = httpClient }
            } else CoreConnectorsFactory.createMockEngine(requestManager)
            val ktorHttpClient = CoreConnectorsFactory.createKtorHttpClient(idkConnector, ktorClientEngine)

            return CoreConnectors(
                backendConfiguration, requestManager, okHttpClient, downloadHttpClient,
                ktorHttpClient,
                idkConnector,
                CoreConnectorsFactory.createBentleyConnector(okHttpClient, identityProvider, backendConfiguration),
                CoreConnectorsFactory.createMBBConnector(
                    context,
                    okHttpClient,
                    backendConfiguration,
                    idkConnector,
                    appInformation,
                    locale
                ),
                CoreConnectorsFactory.createConnectedVehicleConnector(context, ktorHttpClient, backendConfiguration, locale)
            )
        }
    }

    /**
     * Besides what releaseConnectors does, this also clears the identity keychain, the stored MBB
     * auth error and the persisted MBB JSON.
     */
    suspend fun logout(context: Context) {
        idkConnector.close()
        idkConnector.clearKeychain()
        mbbConnector.dispose()
        // Reading authError resets the connector and clears the MBB session (its side effect).
        mbbConnector.authError
        PersistenceHelper.removeJSONObject(context, "mbb_persisted_data")
        httpClient.start()
        httpClient.stop()
        ktorHttpClient.close()
    }

    /**
     * Leaves the keychain and the persisted MBB data untouched, unlike logout.
     */
    fun releaseConnectors() {
        httpClient.stop()
        ktorHttpClient.close()
        idkConnector.close()
        mbbConnector.dispose()
    }

}
