/*
 * Whether a mobile key permission is installed on the phone's secure element.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.utility.json.StringEnum

enum class PermissionInstallationState(override val value: String) : StringEnum {
    NOT_INSTALLED("NOT_INSTALLED"),
    INSTALLING("INSTALLING"),
    INSTALLED("INSTALLED"),
    FAILED("FAILED")
}
