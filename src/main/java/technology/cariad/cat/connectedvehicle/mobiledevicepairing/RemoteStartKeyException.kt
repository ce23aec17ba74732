/*
 * Declares an internal exception type that has no message or cause.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

class RemoteStartKeyException : Exception()
