/*
 * Base for this module's exceptions, each convertible into an MBBError through toMBBError.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.utility.error.SDKError

abstract class MBBException : Exception(), SDKError {
    abstract fun toMBBError(): MBBError
}
