/*
 * The security levels a user's role can reach, from a plain login up to a verified primary user.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.utility.json.StringEnum

enum class UserSecurityLevel(override val value: String) : StringEnum {
    HG_1("HG_1"),
    HG_2("HG_2"),
    HG_2B("HG_2b"),
    HG_3("HG_3")
}
