/*
 * MEB active control element; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ActiveControlElementMEB {
    INIT
}
