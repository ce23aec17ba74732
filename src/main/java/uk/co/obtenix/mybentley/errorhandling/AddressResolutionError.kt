/*
 * Address lookup failures that also serve as connector errors: no resolved address came back, or a
 * coordinate was empty.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.httpclient.ConnectorError

sealed class AddressResolutionError : AppError(), ConnectorError {
    object ResolvedAddressMissing : AddressResolutionError()
    object EmptyCoordinate : AddressResolutionError()
}
