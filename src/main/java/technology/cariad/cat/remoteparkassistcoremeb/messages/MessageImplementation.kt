/*
 * A message that can encode itself into its wire payload.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

interface MessageImplementation {
    fun toBytes(): ByteArray
}
