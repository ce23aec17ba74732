/*
 * Marks a type as an error that this SDK's operations report, usually as the error of a Failure.
 */
package technology.cariad.cat.utility.error

interface SDKError
