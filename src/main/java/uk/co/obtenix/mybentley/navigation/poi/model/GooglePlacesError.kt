/*
 * Defines the single Places error case, which wraps any thrown Throwable as both an SDKError and a
 * ConnectorError.
 */
package uk.co.obtenix.mybentley.navigation.poi.model

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.SDKError

sealed class GooglePlacesError private constructor() : SDKError, ConnectorError {
    class ExceptionOccured(val exception: Throwable) : GooglePlacesError()
}
