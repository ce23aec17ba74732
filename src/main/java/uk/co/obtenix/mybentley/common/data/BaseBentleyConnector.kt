/*
 * Wraps a Bentley Connector in suspend functions; the Connector is built from the configuration's
 * portal and microservice URLs and an identity provider. Each method starts a callback-based
 * Connector call and suspends until its completion handler fires. awaitResult is used where the
 * call yields a result, and awaitCallback where it only reports completion. All methods go through
 * the single connector created at construction.
 */
package uk.co.obtenix.mybentley.common.data

import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.punomination.assignPUNominationSecret
import de.ixmevex.bentleyconnector.punomination.checkForExistingPrimaryUser
import de.ixmevex.bentleyconnector.punomination.checkPUNominationSecret
import de.ixmevex.bentleyconnector.spinflag.getSPinFlag
import de.ixmevex.bentleyconnector.spinflag.resetSPinFlag
import de.ixmevex.bentleyconnector.vehicles.Vehicle
import de.ixmevex.bentleyconnector.errors.BentleyError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration

abstract class BaseBentleyConnector(
    httpClient: HttpClient, backendConfiguration: BackendConfiguration,
    identityProvider: IdentityProvider
) {
    /**
     * Created once per instance from the configuration passed in, so a different configuration
     * needs a new instance.
     */
    val connector: Connector = Connector(httpClient, backendConfiguration.portalAuthUrl, backendConfiguration.portalCoreUrl, backendConfiguration.microserviceUrls, identityProvider)

    suspend fun nominatePrimaryUser(vin: String) =
        awaitResult {
            connector.assignPUNominationSecret(vin = vin, resultHandler = it)
        }

    /**
     * Despite its name this only asks whether a nomination secret already exists for the vin
     * (its caller stores the answer as "secret code exists"); nothing is removed.
     */
    suspend fun removePrimaryUser(vin: String) =
        awaitResult {
            connector.checkPUNominationSecret(vin = vin, resultHandler = it)
        }

    suspend fun checkPrimaryUser(vin: String) =
        awaitResult {
            connector.checkForExistingPrimaryUser(vin = vin, resultHandler = it)
        }

    suspend fun requestVehicle(vin: String) =
        awaitCallback {
            connector.deleteVehicle(vin = vin, completion = it)
        }

    suspend fun fetchSPinFlag() =
        awaitResult {
            connector.getSPinFlag(resultHandler = it)
        }

    suspend fun fetchUser(): Result<List<Vehicle>, BentleyError>? =
        suspendCoroutine { continuation ->
            // Passes null as the first argument and returns what getUserVehicles delivers to its
            // completion handler.
            connector.getUserVehicles(null) { continuation.resume(it) }
        }

    suspend fun renameVehicle(vin: String, nickname: String) =
        awaitCallback {
            connector.updateNickname(vin = vin, nickname = nickname, completion = it)
        }

    /**
     * Resets the flag (back to the default S-PIN) through resetSPinFlag and returns its result;
     * fetchSPinFlag reads it back.
     */
    suspend fun updateSPinFlag() =
        awaitResult {
            connector.resetSPinFlag(resultHandler = it)
        }
}
