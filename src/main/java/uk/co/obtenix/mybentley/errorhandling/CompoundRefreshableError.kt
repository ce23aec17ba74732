/*
 * Wraps any thrown Throwable as an app error and a connector error, using the default context.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.httpclient.ConnectorError

sealed class CompoundRefreshableError : AppError(), ConnectorError {
    class ExceptionOccurred(val exception: Throwable) : CompoundRefreshableError()
}
