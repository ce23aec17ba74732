/*
 * Defines the closed set of status report errors. Each is an Exception that carries its own
 * message and is marked as an SDKError.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.error.SDKError

sealed class StatusReportError : Exception(), SDKError {

    data class InvalidTextId(override val message: String) : StatusReportError()

    data class ValueMissing(override val message: String) : StatusReportError()

    data class FieldMissing(override val message: String) : StatusReportError()
}
