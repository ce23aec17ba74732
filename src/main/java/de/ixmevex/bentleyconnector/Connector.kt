/*
 * Entry point that creates the package's vehicle requests, passing itself as their connector, and
 * sends them through the inherited service methods. getUserVehicles uses the untyped
 * sendBentleyRequest path and has to cast its handler. The nickname update and vehicle deletion
 * use the typed sendRequest path and default their completion handler to WorkerHandler. The auth
 * URL, core URL, microservice base URL map and identity provider are only stored here; no method
 * in this class reads them.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicles.DeleteVehicleRequest
import de.ixmevex.bentleyconnector.vehicles.NicknameRequest
import de.ixmevex.bentleyconnector.vehicles.UserVehiclesRequest
import de.ixmevex.bentleyconnector.vehicles.Vehicle
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Main class of the Bentley Connector.
 * Host this class in your API layer to enable hooking up all used services.
 *
 * @param httpClient The [HttpClient] to be used for any requests of this service.
 * @param authURL Bentley's auth endpoint
 * @param coreURL Bentley's core endpoint
 * @param microserviceBaseUrls Base URLs to be used for microservice requests
 * @param identityProvider An [IdentityProvider] which can deliver authorization headers
 */
class Connector(
    httpClient: HttpClient,
    val authUrl: Uri,
    val coreURL: Uri,
    val microserviceBaseUrls: Map<Microservice, Uri>,
    val identityProvider: IdentityProvider
) : BackendService(httpClient) {

    /**
     * Send a request to fetch the user's vehicles.
     *
     * @param completionHandler The [CompletionHandler] to use
     * @param resultHandler A callback function to process the result of the request.
     */
    @Suppress("UNCHECKED_CAST")
    fun getUserVehicles(
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<Vehicle>, BentleyError>?) -> Unit
    ) {
        // The handler is cast to the untyped signature that the send path expects. This holds only
        // while the request's real result and error types match the handler's declared ones. A
        // mismatch surfaces as a ClassCastException when the handler reads the result, not here.
        sendBentleyRequest(
            bentleyRequest = UserVehiclesRequest(connector = this),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
        )
    }

    /**
     * Send a request to update a [UserVehicle]'s nickname.
     *
     * @param vin A [UserVehicle.vin]
     * @param nickname A new [UserVehicle.nickname] to be set for the vehicle
     * @param completionHandler The [CompletionHandler] to use
     * @param completion A callback function to process the result of the request.
     */
    fun updateNickname(
        vin: String,
        nickname: String,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<EmptyResult, BentleyError>?) -> Unit
    ) {
        // Typed path: the request's result and error types must fit completion at compile time.
        // completionHandler defaults to WorkerHandler, unlike in getUserVehicles, where the caller
        // must always pass one.
        sendRequest(
            request = NicknameRequest(
                connector = this,
                vin = vin,
                nickname = nickname
            ),
            completionHandler = completionHandler,
            completion = completion
        )
    }

    /**
     * Send a request to delete a [UserVehicle].
     *
     * @param vin A [UserVehicle.vin]
     * @param completionHandler The [CompletionHandler] to use
     * @param completion A callback function to process the result of the request.
     */
    fun deleteVehicle(
        vin: String,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<EmptyResult, BentleyError>?) -> Unit
    ) {
        // Same typed path and default handler as updateNickname; only the vin tells the request
        // which vehicle to delete.
        sendRequest(
            request = DeleteVehicleRequest(connector = this, vin = vin),
            completionHandler = completionHandler,
            completion = completion
        )
    }

}
