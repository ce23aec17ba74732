/*
 * Whether the phone asks the car to start the function; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

enum class FunctionRequestStatus {
    NO_REQUEST,
    START
}
