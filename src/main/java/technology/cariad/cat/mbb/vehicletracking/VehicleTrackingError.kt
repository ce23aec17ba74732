/*
 * An error the vehicle tracking backend answers with: the reason its error code names, with the
 * context of the request that failed.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.json.StringEnum

class VehicleTrackingError(
    val errorReason: Reason,
    override val context: ContextualizedErrorContext
) : ContextualizedError {

    override val reason: String?
        get() = errorReason.value

    enum class Reason(override val value: String) : StringEnum {
        UNKNOWN_VIN("UNKNOWN_VIN"),
        UNKNOWN_LICENSE("UNKNOWN_LICENSE"),
        UNKNOWN_CERTIFICATE("UNKNOWN_CERTIFICATE"),
        UNKNOWN_RESTRAINT("UNKNOWN_RESTRAINT"),
        NOT_IN_ATTENDANCE_MODE("NOT_IN_ATTENDANCE_MODE"),
        NOT_IN_ALLOWED_CRANK_INHIBITION_STATE("NOT_IN_ALLOWED_CRANK_INHIBITION_STATE"),
        COMMUNICATION_ERROR("COMMUNICATION_ERROR"),
        UNEXPECTED_ERROR("UNEXPECTED_ERROR")
    }
}
