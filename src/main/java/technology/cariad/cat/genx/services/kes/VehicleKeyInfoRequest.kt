/*
 * The request for the outer antenna's keys that the phone sends during the key exchange service;
 * its address says all, so it carries no data.
 */
package technology.cariad.cat.genx.services.kes

internal object VehicleKeyInfoRequest {
    val byteArray: ByteArray = byteArrayOf()
}
