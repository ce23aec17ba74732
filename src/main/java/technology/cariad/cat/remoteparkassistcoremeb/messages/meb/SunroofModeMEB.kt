/*
 * MEB sunroof mode; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class SunroofModeMEB {
    Sliding
}
