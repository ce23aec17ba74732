/*
 * Holds the six text fields a smartphone reports about itself, which the byte conversion in this
 * package writes and reads.
 */
package technology.cariad.cat.genx.protocol.data

data class SmartphoneInformationResponse(
    val phoneName: String,
    val appName: String,
    val manufacturerName: String,
    val modelName: String,
    val swVersion: String,
    val appVersion: String
)
