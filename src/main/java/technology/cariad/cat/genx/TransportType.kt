/*
 * BLE, IAP2 and WiFi transports, carrying byte codes 0, 1 and 2.
 */
package technology.cariad.cat.genx

enum class TransportType(internal val cgxValue: Byte) {
    BLE(0),
    IAP2(1),
    WiFi(2),
}
