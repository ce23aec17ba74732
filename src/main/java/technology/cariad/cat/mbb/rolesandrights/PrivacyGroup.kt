/*
 * The privacy groups that a vehicle's privacy mode switches on and off, and that a service's data belongs to.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.utility.json.StringEnum

enum class PrivacyGroup(override val value: String) : StringEnum {
    DORMANT_SERVICE("DormantService"),
    PERSONAL_VEHICLE("PersonalVehicle"),
    PERSONAL_USER("PersonalUser"),
    PERSONAL_GPS("PersonalGPS"),
    PSEUDONYMOUS_GPS("PseudonymousGPS"),
    ANONYMOUS_DATA("AnonymousData"),
    ANONYMOUS_DATA_NO_GPS("AnonymousDataNoGPS")
}
