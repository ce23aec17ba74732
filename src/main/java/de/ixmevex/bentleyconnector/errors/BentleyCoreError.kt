package de.ixmevex.bentleyconnector.errors

import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.defaults.JsonServerError

/**
 * An error which was triggered by Bentley's Core claudia backend returning an Error, which indicates the error type
 * inside its JSON response.
 */
public data class BentleyCoreError(public val errorCode: BentleyCoreErrorCode?, public override val httpResponse: HttpResponse) :
    JsonServerError(httpResponse)
