/*
 * The stages of removing a mobile key permission.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.utility.json.StringEnum

enum class MobileKeyRemovalState(override val value: String) : StringEnum {
    IN_REMOVAL("IN_REMOVAL"),
    REMOVED("REMOVED"),
    REMOVAL_FAILED("REMOVAL_FAILED")
}
