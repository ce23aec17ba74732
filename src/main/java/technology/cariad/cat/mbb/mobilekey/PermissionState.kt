/*
 * The states of a mobile key permission.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.utility.json.StringEnum

enum class PermissionState(override val value: String) : StringEnum {
    REQUESTED("REQUESTED"),
    CONFIRMED("CONFIRMED"),
    ACCEPTED("ACCEPTED"),
    ACTIVE("ACTIVE"),
    ENDED("ENDED")
}
