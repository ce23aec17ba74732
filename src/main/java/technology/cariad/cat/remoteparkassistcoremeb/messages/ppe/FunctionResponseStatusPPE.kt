/*
 * PPE function response; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class FunctionResponseStatusPPE {
    STOPPED,
    RUNNING
}
