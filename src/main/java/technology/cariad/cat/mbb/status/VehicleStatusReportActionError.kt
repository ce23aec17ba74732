/*
 * The reasons a status report request can fail in the vehicle.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.json.StringEnum

enum class VehicleStatusReportActionError(override val value: String) : StringEnum {
    ACTION_FAILED("actionFailed")
}
