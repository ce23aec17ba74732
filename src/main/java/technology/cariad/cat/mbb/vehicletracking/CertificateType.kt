/*
 * The certificates of the vehicle tracking system that can be downloaded.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.utility.json.StringEnum

enum class CertificateType(override val value: String) : StringEnum {
    ACTIVATION("activation"),
    INSURANCE("insurance")
}
