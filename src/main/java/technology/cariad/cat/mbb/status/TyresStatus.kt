/*
 * Groups the tyre states of the four wheels and the spare. fromFieldDict looks up three report
 * fields for each tyre (current value, desired value and difference) and builds each TyreStatus on
 * its own. Any tyre whose fields raise a StatusReportError is logged and dropped, so one bad tyre
 * does not discard the others. serialize and fromJson round-trip the same five keys.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Represents the condition of all tires.
 *
 * @property leftFront [TyreStatus] of the front left tire
 * @property leftRear [TyreStatus] of the rear left tire
 * @property rightFront [TyreStatus] of the front right tire
 * @property rightRear [TyreStatus] of the rear right tire
 * @property spare [TyreStatus] of the spare tire
 */
data class TyresStatus(
    val leftFront: TyreStatus?,
    val leftRear: TyreStatus?,
    val rightFront: TyreStatus?,
    val rightRear: TyreStatus?,
    val spare: TyreStatus?
) : JSONSerializable {

    /**
     * These key names must stay identical to the ones fromJson reads, or stored objects will come
     * back with null tyres.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializableOmitNull(leftFront, "leftFront")
            .putSerializableOmitNull(leftRear, "leftRear")
            .putSerializableOmitNull(rightFront, "rightFront")
            .putSerializableOmitNull(rightRear, "rightRear")
            .putSerializableOmitNull(spare, "spare")

    companion object : JSONInstantiator<TyresStatus> {
        // Fixed log texts, one per tyre, produced only when the logger evaluates the
        // messageBuilder lambdas in fromFieldDict.
        internal fun leftFrontErrorMessage(): String = "create(): Unable to create left front."

        internal fun rightFrontErrorMessage(): String = "create(): Unable to create right front."

        internal fun leftRearErrorMessage(): String = "create(): Unable to create left rear."

        internal fun rightRearErrorMessage(): String = "create(): Unable to create right rear."

        internal fun spareErrorMessage(): String = "create(): Unable to create spare."

        // Returns null only when all five tyres came out null. A single readable tyre is enough
        // for a result.
        fun fromFieldDict(fieldDict: FieldDict): TyresStatus? {
            // Only StatusReportError is caught here. Any other exception from fromFields or
            // getField leaves the whole method.
            val leftFront = try {
                TyreStatus.fromFields(
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_FRONT_CURRENT_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_FRONT_DESIRED_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_FRONT_TYRE_DIFFERENCE)
                )
            } catch (e: StatusReportError) {
                // The failure is logged at info level with the exception attached, and the message
                // lambda names which tyre failed.
                Logger.info(
                    tag = "mbbconnector",
                    throwable = e,
                    message = { leftFrontErrorMessage() }
                )
                // The failed tyre becomes null so the remaining tyres are still parsed.
                null
            }
            // Same pattern as the left front, using the left rear current, desired and difference
            // keys.
            val leftRear = try {
                TyreStatus.fromFields(
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_REAR_CURRENT_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_REAR_DESIRED_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_LEFT_REAR_TYRE_DIFFERENCE)
                )
            } catch (e: StatusReportError) {
                Logger.info(
                    tag = "mbbconnector",
                    throwable = e,
                    message = { leftRearErrorMessage() }
                )
                null
            }
            // Same pattern for the right front keys, with its own log message.
            val rightFront = try {
                TyreStatus.fromFields(
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_FRONT_CURRENT_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_FRONT_DESIRED_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_FRONT_TYRE_DIFFERENCE)
                )
            } catch (e: StatusReportError) {
                Logger.info(
                    tag = "mbbconnector",
                    throwable = e,
                    message = { rightFrontErrorMessage() }
                )
                null
            }
            // Same pattern for the right rear keys, with its own log message.
            val rightRear = try {
                TyreStatus.fromFields(
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_REAR_CURRENT_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_REAR_DESIRED_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_RIGHT_REAR_TYRE_DIFFERENCE)
                )
            } catch (e: StatusReportError) {
                Logger.info(
                    tag = "mbbconnector",
                    throwable = e,
                    message = { rightRearErrorMessage() }
                )
                null
            }
            // The spare uses SPARE_TYRE_* keys and is handled exactly like the four wheels.
            val spare = try {
                TyreStatus.fromFields(
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_SPARE_TYRE_CURRENT_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_SPARE_TYRE_DESIRED_VALUE),
                    fieldDict.getField(StatusReportKey.TYRE_PRESSURE_SPARE_TYRE_DIFFERENCE)
                )
            } catch (e: StatusReportError) {
                Logger.info(
                    tag = "mbbconnector",
                    throwable = e,
                    message = { spareErrorMessage() }
                )
                null
            }
            // For example, a report where only the spare parses gives a TyresStatus with four
            // nulls. If every tyre failed or returned null, the caller gets null instead of an
            // all-null object.
            if (leftFront == null && leftRear == null &&
                rightFront == null &&
                rightRear == null &&
                spare == null
            ) return null

            return TyresStatus(
                leftFront,
                leftRear,
                rightFront,
                rightRear,
                spare
            )
        }

        // Reads the five keys written by serialize, each through TyreStatus's instantiator.
        override fun fromJson(jsonObject: JSONObject): TyresStatus =
            TyresStatus(
                jsonObject.optObjectInstantiated(TyreStatus, "leftFront"),
                jsonObject.optObjectInstantiated(TyreStatus, "leftRear"),
                jsonObject.optObjectInstantiated(TyreStatus, "rightFront"),
                jsonObject.optObjectInstantiated(TyreStatus, "rightRear"),
                jsonObject.optObjectInstantiated(TyreStatus, "spare")
            )
    }
}
