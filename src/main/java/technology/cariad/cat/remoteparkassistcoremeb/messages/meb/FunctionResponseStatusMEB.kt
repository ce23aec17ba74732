/*
 * MEB function response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class FunctionResponseStatusMEB {
    STOPPED,
    RUNNING
}
