/*
 * The error codes the tracking backend reports for a failed command.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.utility.json.StringEnum

enum class VehicleTrackingActionError(override val value: String) : StringEnum {
    REFUSED("REFUSED"),
    TIMED_OUT("TIMED_OUT"),
    TIMED_OUT_BUT_SENT("TIMED_OUT_BUT_SENT"),
    DISPATCHER_FAILED("DISPATCHER_FAILED"),
    COMMUNICATION_ERROR("COMMUNICATION_ERROR"),
    IDENTIFICATION_ERROR("IDENTIFICATION_ERROR")
}
