/*
 * Gives Connector two public calls, one to read the S-PIN flag and one to reset it. Each first
 * resolves the spinFlagController base URL through withMicroserviceBaseUrlResult. It then builds
 * the matching request with the connector's identity provider and runs it through executeRequest
 * on the given completion handler. Reading adds a mapping step that turns the outcome into an
 * SPinFlagState, while resetting returns the raw result.
 */
package de.ixmevex.bentleyconnector.spinflag

import android.net.Uri
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.withMicroserviceBaseUrlResult
import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.httpclient.getHttpResponseStatusCode
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Reads the S-PIN flag and reports whether the default or a custom S-PIN is set.
 */
public fun Connector.getSPinFlag(completionHandler: CompletionHandler = WorkerHandler, resultHandler: (Result<SPinFlagState, ConnectorError>) -> Unit) {
    withMicroserviceBaseUrlResult(
        Microservice.spinFlagController,
        completionHandler,
        resultHandler
    ) { baseUrl ->
        sendGetSPinFlag(this, completionHandler, resultHandler, baseUrl)
    }
}

private fun sendGetSPinFlag(
    connector: Connector,
    completionHandler: CompletionHandler,
    resultHandler: (Result<SPinFlagState, ConnectorError>) -> Unit,
    baseUrl: Uri,
) {
    connector.executeRequest(GetSPinFlagRequest(connector.identityProvider, baseUrl), completionHandler) { result ->
        @Suppress("UNCHECKED_CAST")
        mapSPinFlagResult(result as Result<EmptyResult, ConnectorError>, resultHandler)
    }
}

private fun mapSPinFlagResult(
    result: Result<EmptyResult, ConnectorError>,
    resultHandler: (Result<SPinFlagState, ConnectorError>) -> Unit,
) {
    // The state starts as DEFAULT_SPIN_SET, since a success can only mean the expected permanent
    // redirect came back.
    var mappedResult: Result<SPinFlagState, ConnectorError> = Success(SPinFlagState.DEFAULT_SPIN_SET)
    if (result is Failure) {
        val error = result.error
        // A 200 is not an expected status for GetSPinFlagRequest, so it surfaces here as a
        // BentleyError.Http failure and is read as CUSTOM_SPIN_CONFIGURED. For example, 308 gives
        // the default S-PIN, 200 gives the custom S-PIN and 401 stays a failure. A missing
        // httpError or context compares unequal to 200 and also stays a failure.
        mappedResult = if (error is BentleyError.Http && error.httpError.context.getHttpResponseStatusCode() == HttpStatus.ok) {
            Success(SPinFlagState.CUSTOM_SPIN_CONFIGURED)
        } else {
            Failure(result.error)
        }
    }
    resultHandler(mappedResult)
}

/**
 * Resets the S-PIN flag.
 */
public fun Connector.resetSPinFlag(completionHandler: CompletionHandler = WorkerHandler, resultHandler: (Result<EmptyResult, ConnectorError>) -> Unit) {
    withMicroserviceBaseUrlResult(
        Microservice.spinFlagController,
        completionHandler,
        resultHandler
    ) { baseUrl ->
        sendResetSPinFlag(this, completionHandler, resultHandler, baseUrl)
    }
}

private fun sendResetSPinFlag(
    connector: Connector,
    completionHandler: CompletionHandler,
    resultHandler: (Result<EmptyResult, ConnectorError>) -> Unit,
    baseUrl: Uri,
) {
    @Suppress("UNCHECKED_CAST")
    connector.executeRequest(ResetSPinFlagRequest(connector.identityProvider, baseUrl), completionHandler, resultHandler as (Result<*, *>?) -> Unit)
}
