/*
 * MLB function response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class FunctionResponseStatusMLB {
    STOPPED,
    RUNNING
}
