/*
 * Whether the transport's send window is full.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

enum class SendWindowStatus {
    NOT_FULL,
    FULL
}
