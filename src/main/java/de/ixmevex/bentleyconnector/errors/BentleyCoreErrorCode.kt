/*
 * The error codes that the core backend names in collection.error.code. The code reads them by
 * name with valueOf, and a code that is not listed reads as null.
 */
package de.ixmevex.bentleyconnector.errors

enum class BentleyCoreErrorCode
