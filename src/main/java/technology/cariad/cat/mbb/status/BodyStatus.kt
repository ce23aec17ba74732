/*
 * Holds the state of each door, lid and window-like opening of a vehicle body as fifteen nullable
 * DoorStatus or WindowStatus parts, and moves it between three forms. fromFieldDict builds one
 * from a parsed status report by assembling each part from its report keys. serialize writes it to
 * JSON and fromJson reads it back, both using the same fifteen key names, so the two pair up.
 * Equality, hashing and toString cover every part, so two instances match only when all parts
 * match, and a null part matches only a null part.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Every part is nullable and any mix of null and present parts is allowed; six parts are
 * DoorStatus and nine are WindowStatus, which also covers the roof, flap and spoiler.
 */
class BodyStatus(
    val doorFrontLeft: DoorStatus?,
    val doorFrontRight: DoorStatus?,
    val doorRearLeft: DoorStatus?,
    val doorRearRight: DoorStatus?,
    val trunk: DoorStatus?,
    val hood: DoorStatus?,
    val windowFrontLeft: WindowStatus?,
    val windowFrontRight: WindowStatus?,
    val windowRearLeft: WindowStatus?,
    val windowRearRight: WindowStatus?,
    val convertibleTop: WindowStatus?,
    val sunroof: WindowStatus?,
    val sunroofRear: WindowStatus?,
    val serviceFlap: WindowStatus?,
    val spoiler: WindowStatus?
) : JSONSerializable {
    /**
     * Compares the fifteen parts one by one with their own equals and returns false at the first
     * that differs. It must stay in step with hashCode, so a new part has to be added to both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument or any other type is never equal, since the is check fails for both.
        if (other !is BodyStatus) return false

        if (doorFrontLeft != other.doorFrontLeft) return false
        if (doorFrontRight != other.doorFrontRight) return false
        if (doorRearLeft != other.doorRearLeft) return false
        if (doorRearRight != other.doorRearRight) return false
        if (trunk != other.trunk) return false
        if (hood != other.hood) return false
        if (windowFrontLeft != other.windowFrontLeft) return false
        if (windowFrontRight != other.windowFrontRight) return false
        if (windowRearLeft != other.windowRearLeft) return false
        if (windowRearRight != other.windowRearRight) return false
        if (convertibleTop != other.convertibleTop) return false
        if (sunroof != other.sunroof) return false
        if (sunroofRear != other.sunroofRear) return false
        if (serviceFlap != other.serviceFlap) return false
        if (spoiler != other.spoiler) return false

        return true
    }

    /**
     * Folds the parts in the same order as equals, multiplying by 31 at each step and counting a
     * null part as 0, so equal instances always hash equal. For example, if only doorFrontLeft is
     * set and it hashes to 5, the result is 5 multiplied by 31 fourteen times. Int overflow just
     * wraps, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        // The first part seeds the result directly, so an instance whose parts are all null hashes
        // to 0.
        var result = doorFrontLeft?.hashCode() ?: 0
        result = 31 * result + (doorFrontRight?.hashCode() ?: 0)
        result = 31 * result + (doorRearLeft?.hashCode() ?: 0)
        result = 31 * result + (doorRearRight?.hashCode() ?: 0)
        result = 31 * result + (trunk?.hashCode() ?: 0)
        result = 31 * result + (hood?.hashCode() ?: 0)
        result = 31 * result + (windowFrontLeft?.hashCode() ?: 0)
        result = 31 * result + (windowFrontRight?.hashCode() ?: 0)
        result = 31 * result + (windowRearLeft?.hashCode() ?: 0)
        result = 31 * result + (windowRearRight?.hashCode() ?: 0)
        result = 31 * result + (convertibleTop?.hashCode() ?: 0)
        result = 31 * result + (sunroof?.hashCode() ?: 0)
        result = 31 * result + (sunroofRear?.hashCode() ?: 0)
        result = 31 * result + (serviceFlap?.hashCode() ?: 0)
        result = 31 * result + (spoiler?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes each part under the same key that fromJson reads, which is what lets a serialized
     * instance be read back. Here sunroof is written before convertibleTop, unlike the constructor
     * order, but JSONObject keys carry no order, so the output means the same.
     */
    override fun serialize(): JSONObject {
        // Each call returns the JSONObject, which lets the fifteen puts chain into one expression.
        return JSONObject()
            .putSerializableOmitNull(doorFrontLeft, "doorFrontLeft")
            .putSerializableOmitNull(doorFrontRight, "doorFrontRight")
            .putSerializableOmitNull(doorRearLeft, "doorRearLeft")
            .putSerializableOmitNull(doorRearRight, "doorRearRight")
            .putSerializableOmitNull(trunk, "trunk")
            .putSerializableOmitNull(hood, "hood")
            .putSerializableOmitNull(windowFrontLeft, "windowFrontLeft")
            .putSerializableOmitNull(windowFrontRight, "windowFrontRight")
            .putSerializableOmitNull(windowRearLeft, "windowRearLeft")
            .putSerializableOmitNull(windowRearRight, "windowRearRight")
            .putSerializableOmitNull(sunroof, "sunroof")
            .putSerializableOmitNull(sunroofRear, "sunroofRear")
            .putSerializableOmitNull(convertibleTop, "convertibleTop")
            .putSerializableOmitNull(serviceFlap, "serviceFlap")
            .putSerializableOmitNull(spoiler, "spoiler")
    }

    /**
     * Lists all fifteen parts in constructor order, with an absent part shown as null by the
     * string template.
     */
    override fun toString(): String {
        return "BodyStatus(" +
                "doorFrontLeft=$doorFrontLeft, " +
                "doorFrontRight=$doorFrontRight, " +
                "doorRearLeft=$doorRearLeft, " +
                "doorRearRight=$doorRearRight, " +
                "trunk=$trunk, " +
                "hood=$hood, " +
                "windowFrontLeft=$windowFrontLeft, " +
                "windowFrontRight=$windowFrontRight, " +
                "windowRearLeft=$windowRearLeft, " +
                "windowRearRight=$windowRearRight, " +
                "convertibleTop=$convertibleTop, " +
                "sunroof=$sunroof, " +
                "sunroofRear=$sunroofRear, " +
                "serviceFlap=$serviceFlap, " +
                "spoiler=$spoiler" +
                ")"
    }

    /**
     * The companion serves as the JSONInstantiator for BodyStatus, so BodyStatus itself can be
     * passed where an instantiator is expected, in the same way DoorStatus and WindowStatus are
     * passed below.
     */
    companion object : JSONInstantiator<BodyStatus> {
        /**
         * Reads each part with optObjectInstantiated, handing it the DoorStatus or WindowStatus
         * companion to build the nested object. The key names must match those in serialize for a
         * round trip to give an equal instance.
         */
        override fun fromJson(jsonObject: JSONObject): BodyStatus {
            return BodyStatus(
                doorFrontLeft = jsonObject.optObjectInstantiated(DoorStatus, "doorFrontLeft"),
                doorFrontRight = jsonObject.optObjectInstantiated(DoorStatus, "doorFrontRight"),
                doorRearLeft = jsonObject.optObjectInstantiated(DoorStatus, "doorRearLeft"),
                doorRearRight = jsonObject.optObjectInstantiated(DoorStatus, "doorRearRight"),
                trunk = jsonObject.optObjectInstantiated(DoorStatus, "trunk"),
                hood = jsonObject.optObjectInstantiated(DoorStatus, "hood"),
                windowFrontLeft = jsonObject.optObjectInstantiated(WindowStatus, "windowFrontLeft"),
                windowFrontRight = jsonObject.optObjectInstantiated(WindowStatus, "windowFrontRight"),
                windowRearLeft = jsonObject.optObjectInstantiated(WindowStatus, "windowRearLeft"),
                windowRearRight = jsonObject.optObjectInstantiated(WindowStatus, "windowRearRight"),
                convertibleTop = jsonObject.optObjectInstantiated(WindowStatus, "convertibleTop"),
                sunroof = jsonObject.optObjectInstantiated(WindowStatus, "sunroof"),
                sunroofRear = jsonObject.optObjectInstantiated(WindowStatus, "sunroofRear"),
                serviceFlap = jsonObject.optObjectInstantiated(WindowStatus, "serviceFlap"),
                spoiler = jsonObject.optObjectInstantiated(WindowStatus, "spoiler")
            )
        }

        /**
         * Builds each door, lid or window part with its own fromFields call from that part's
         * report fields, then returns null if every part came back null. It has to be internal
         * because its parameter type FieldDict is internal.
         */
        internal fun fromFieldDict(fieldDict: FieldDict): BodyStatus? {
            // Doors, trunk and hood each combine an open, a lock and a safety field. getField
            // gives null for any key the report lacks, and DoorStatus.fromFields returns a
            // nullable part that is checked below.
            val frontLeftDoor = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_LEFT_FRONT_DOOR),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_LEFT_FRONT_DOOR),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_LEFT_FRONT_DOOR)
            )

            val frontRightDoor = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_RIGHT_FRONT_DOOR),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_RIGHT_FRONT_DOOR),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_RIGHT_FRONT_DOOR)
            )

            val rearLeftDoor = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_LEFT_REAR_DOOR),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_LEFT_REAR_DOOR),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_LEFT_REAR_DOOR)
            )

            val rearRightDoor = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_RIGHT_REAR_DOOR),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_RIGHT_REAR_DOOR),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_RIGHT_REAR_DOOR)
            )

            // The trunk and hood use the same three-field shape as the doors, so they are
            // DoorStatus values as well.
            val trunkStatus = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_TRUNK_LID),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_TRUNK_LID),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_TRUNK_LID)
            )

            val hoodStatus = DoorStatus.fromFields(
                openState = fieldDict.getField(StatusReportKey.OPEN_STATE_HOOD),
                lockState = fieldDict.getField(StatusReportKey.LOCK_STATE_HOOD),
                safetyState = fieldDict.getField(StatusReportKey.SAFETY_STATE_HOOD)
            )

            // Windows and the other openings pass only a state field and a position field, and the
            // position field goes into the openValue parameter.
            val frontLeftWindow = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_LEFT_FRONT_WINDOW),
                positionField = fieldDict.getField(StatusReportKey.POSITION_LEFT_FRONT_WINDOW)
            )

            val frontRightWindow = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_RIGHT_FRONT_WINDOW),
                positionField = fieldDict.getField(StatusReportKey.POSITION_RIGHT_FRONT_WINDOW)
            )

            val rearLeftWindow = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_LEFT_REAR_WINDOW),
                positionField = fieldDict.getField(StatusReportKey.POSITION_LEFT_REAR_WINDOW)
            )

            val rearRightWindow = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_RIGHT_REAR_WINDOW),
                positionField = fieldDict.getField(StatusReportKey.POSITION_RIGHT_REAR_WINDOW)
            )

            // The local names here differ from the property names: the motor cover keys feed
            // sunroof and the REAR_MOTOR_COVER_3 keys feed sunroofRear. The constructor call below
            // is where that mapping is set.
            val sunroofMotorCover = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_SUN_ROOF_MOTOR_COVER),
                positionField = fieldDict.getField(StatusReportKey.POSITION_SUN_ROOF_MOTOR_COVER)
            )

            val sunroofRearMotorCover = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_SUN_ROOF_REAR_MOTOR_COVER_3),
                positionField = fieldDict.getField(StatusReportKey.POSITION_SUN_ROOF_REAR_MOTOR_COVER_3)
            )

            val convertibleTopStatus = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_CONVERTIBLE_TOP),
                positionField = fieldDict.getField(StatusReportKey.POSITION_CONVERTIBLE_TOP)
            )

            val serviceFlapStatus = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_SERVICE_FLAP),
                positionField = fieldDict.getField(StatusReportKey.POSITION_SERVICE_FLAP)
            )

            val spoilerStatus = WindowStatus.fromFields(
                statusField = fieldDict.getField(StatusReportKey.STATE_SPOILER),
                positionField = fieldDict.getField(StatusReportKey.POSITION_SPOILER)
            )

            // No body status at all when the report holds none of these parts
            if (frontLeftDoor == null
                && frontRightDoor == null
                && rearLeftDoor == null
                && rearRightDoor == null
                && trunkStatus == null
                && hoodStatus == null
                && frontLeftWindow == null
                && frontRightWindow == null
                && rearLeftWindow == null
                && rearRightWindow == null
                && convertibleTopStatus == null
                && sunroofMotorCover == null
                && sunroofRearMotorCover == null
                && serviceFlapStatus == null
                && spoilerStatus == null
            ) return null

            // At this point at least one part is non-null, and the others stay null. For example,
            // if only hoodStatus is non-null, the result has hood set and fourteen null parts, so
            // callers must expect a partly filled BodyStatus.
            return BodyStatus(
                doorFrontLeft = frontLeftDoor,
                doorFrontRight = frontRightDoor,
                doorRearLeft = rearLeftDoor,
                doorRearRight = rearRightDoor,
                trunk = trunkStatus,
                hood = hoodStatus,
                windowFrontLeft = frontLeftWindow,
                windowFrontRight = frontRightWindow,
                windowRearLeft = rearLeftWindow,
                windowRearRight = rearRightWindow,
                convertibleTop = convertibleTopStatus,
                sunroof = sunroofMotorCover,
                sunroofRear = sunroofRearMotorCover,
                serviceFlap = serviceFlapStatus,
                spoiler = spoilerStatus
            )
        }
    }
}
