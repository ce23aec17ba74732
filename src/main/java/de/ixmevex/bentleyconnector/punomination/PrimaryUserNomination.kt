/*
 * Exposes the primary-user nomination calls as Connector extensions that all follow one pattern:
 * look up the primaryUserNomination microservice base URL, then build the matching request from
 * the connector's identity provider and the VIN and send it. Each request is created only inside
 * the lookup's lambda, because its constructor needs the resolved URL. The same completionHandler,
 * WorkerHandler by default, and the same resultHandler are handed to both the lookup and the send.
 */
package de.ixmevex.bentleyconnector.punomination

import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.ResultHandler
import de.ixmevex.bentleyconnector.withMicroserviceBaseUrlResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Assigns a nomination secret for the vehicle
 *
 * @param vin The vehicle's VIN
 * @param completionHandler CompletionHandler to be called when the request completed
 * @param resultHandler Receives the nomination secret
 */
fun Connector.assignPUNominationSecret(vin: String, completionHandler: CompletionHandler = WorkerHandler, resultHandler: ResultHandler<PUNominationSecret>) {
    withMicroserviceBaseUrlResult(Microservice.primaryUserNomination, completionHandler, resultHandler) { microserviceBaseUrl ->
        val request = AssignPUNominationSecretRequest(identityProvider, microserviceBaseUrl, vin)
        // The request's result type must match resultHandler, here PUNominationSecret, which is
        // what the assign request decodes.
        @Suppress("UNCHECKED_CAST")
        sendBentleyRequest(request, completionHandler, resultHandler as (Result<*, *>?) -> Unit)
    }
}

/**
 * Check if a Primary User has been assigned already
 *
 * @param vin The vehicle's VIN
 * @param completionHandler CompletionHandler to be called when the request completed
 */
fun Connector.checkForExistingPrimaryUser(vin: String, completionHandler: CompletionHandler = WorkerHandler, resultHandler: ResultHandler<Boolean>) {
    withMicroserviceBaseUrlResult(Microservice.primaryUserNomination, completionHandler, resultHandler) { microserviceBaseUrl ->
        val request = CheckForExistingPrimaryUserRequest(identityProvider, microserviceBaseUrl, vin)
        // The handler receives the Boolean from CheckForExistingPrimaryUserRequest, which is false
        // when the reply lacks "assigned".
        @Suppress("UNCHECKED_CAST")
        sendBentleyRequest(request, completionHandler, resultHandler as (Result<*, *>?) -> Unit)
    }
}

/**
 * Check if a secret assigned to a certain vin exists already
 *
 * @param vin The vehicle's VIN
 * @param completionHandler CompletionHandler to be called when the request completed
 * @param resultHandler Receives whether a secret was already assigned
 */
fun Connector.checkPUNominationSecret(vin: String, completionHandler: CompletionHandler = WorkerHandler, resultHandler: ResultHandler<Boolean>) {
    withMicroserviceBaseUrlResult(Microservice.primaryUserNomination, completionHandler, resultHandler) { microserviceBaseUrl ->
        val request = CheckPUNominationSecretRequest(identityProvider, microserviceBaseUrl, vin)
        // Same shape as the primary-user check, but it targets the secret check endpoint.
        @Suppress("UNCHECKED_CAST")
        sendBentleyRequest(request, completionHandler, resultHandler as (Result<*, *>?) -> Unit)
    }
}
