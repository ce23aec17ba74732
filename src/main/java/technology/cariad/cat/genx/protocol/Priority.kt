/*
 * Send priority of a car-to-phone protocol message, lowest first.
 */
package technology.cariad.cat.genx.protocol

enum class Priority {
    LOW,
    MIDDLE,
    HIGH,
    HIGHEST,
}
