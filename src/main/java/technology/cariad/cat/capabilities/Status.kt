package technology.cariad.cat.capabilities

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * The [Status] element comes with the [Capability] subscribe stream and describes the current
 * state of a [Capability] and its associated operations.
 *
 * The cases are directly defined within the [Status] object.
 * Due to the technical nature of the [Status] values, no enum is used but several static instances
 * of the class introduced for each possible status type.
 *
 * @property rawValue String value delivered by the backend
 */
@Serializable
@JvmInline
value class Status(val rawValue: String) {

  /**
   * Defines the names of the status
   */
  companion object {
    /**
     * Feature / capability is deactivated
     */
    val DEACTIVATED = Status("Deactivated")

    /**
     * Feature / capability is initially disabled
     */
    val INITIALLY_DISABLED = Status("InitiallyDisabled")

    /**
     * Feature / capability is disabled by user
     */
    val DISABLED_BY_USER = Status("DisabledByUser")

    /**
     * Feature / capability is disabled in privacy mode
     */
    val PRIVACY_MODE = Status("PrivacyMode")

    /**
     * Feature / capability is disabled in workshop mode
     */
    val WORKSHOP_MODE = Status("WorkshopMode")

    /**
     * Feature / capability is missing an operation
     */
    val MISSING_OPERATION = Status("MissingOperation")

    /**
     * Feature / capability is missing a service
     */
    val MISSING_SERVICE = Status("MissingService")

    /**
     * The battery level is insufficient
     */
    val INSUFFICIENT_BATTERY_LEVEL = Status("InsufficientBatteryLevel")

    /**
     * Power budget level has been reached
     */
    val POWER_BUDGET_REACHED = Status("PowerBudgetReached")

    /**
     * Vehicle is in deep sleep
     */
    val DEEP_SLEEP = Status("DeepSleep")

    /**
     * Vehicle is not reachable
     */
    val VEHICLE_NOT_REACHABLE = Status("VehicleNotReachable")

    /**
     * Vehicle is disabled
     */
    val VEHICLE_DISABLED = Status("VehicleDisabled")

    /**
     * The backend is customer enforced
     */
    val BACKEND_IS_CUSTOMER_ENFORCED = Status("BackendIsCustomerEnforced")

    /**
     * Frontend is switched off
     */
    val FRONTEND_SWITCHED_OFF = Status("FrontendSwitchedOff")

    /**
     * Single service deactivation must be performed in car
     */
    val SINGLE_SERVICE_DEACTIVATION_IN_CAR = Status("SingleServiceDeactivationInCar")

    /**
     * Vehicle is customer enforced
     */
    val VEHICLE_IS_CUSTOMER_ENFORCED = Status("VehicleIsCustomerEnforced")

    /**
     * Vehicle license is inactive
     */
    val LICENSE_INACTIVE = Status("LicenseInactive")

    /**
     * Vehicle license is expired
     */
    val LICENSE_EXPIRED = Status("LicenseExpired")

    /**
     * Vehicle license is missing
     */
    val MISSING_LICENSE = Status("MissingLicense")

    /**
     * User is not verified
     */
    val USER_NOT_VERIFIED = Status("UserNotVerified")

    /**
     * App T&C have not been accepted
     */
    val T_AND_C_NOT_ACCEPTED = Status("TAndCNotAccepted")

    /**
     * Insufficient rights
     */
    val INSUFFICIENT_RIGHTS = Status("InsufficientRights")

    /**
     * Consent is missing
     */
    val CONSENT_MISSING = Status("ConsentMissing")

    /**
     * Deactivated by active vehicle user
     */
    val DEACTIVATED_BY_ACTIVE_VEHICLE_USER = Status("DeactivatedByActiveVehicleUser")

    /**
     * The feature is not supported by the vehicle
     */
    val UNSUPPORTED = Status("Unsupported")

    /**
     * Vehicle location data has been disabled by the user
     */
    val LOCATION_DATA_DISABLED = Status("LocationDataDisabled")

    /**
     * The feature status is unknown
     */
    val UNKNOWN = Status("Unknown")

    /**
     * User does not have the required role to perform the operation
     */
    val INSUFFICIENT_USER_ROLE = Status("InsufficientUserRole")

    /**
     * Signature verification failed
     */
    val INSUFFICIENT_SECURITY_LEVEL = Status("InsufficientSecurityLevel")
  }
}
