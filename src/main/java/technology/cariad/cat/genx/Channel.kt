/*
 * Communication channel kind, each with its paired integer value.
 */
package technology.cariad.cat.genx

enum class Channel(val value: Int) {
    DATA(0),
    HANDSHAKE(1)
}
