/*
 * MEB active remote system; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ActiveRemoteSystemMEB {
    INIT
}
