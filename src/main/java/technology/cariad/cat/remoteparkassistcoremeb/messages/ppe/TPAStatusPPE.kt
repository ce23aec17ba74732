/*
 * PPE TPA status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class TPAStatusPPE {
    NOT_POSSIBLE
}
