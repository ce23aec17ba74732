/*
 * Holds the security token, remaining tries and challenge read from a response object. The
 * secondary constructor pulls each value from its nested path under securityPinAuthInfo, and the
 * challenge sits one level deeper under securityPinTransmission.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getStringPath

internal data class SecurityPINAuthInfo(val securityToken: String, val remainingTries: Int, val challenge: String) {
    constructor(jsonObject: JSONObject) : this(jsonObject.getStringPath("securityPinAuthInfo", "securityToken"),
        jsonObject.getIntPath("securityPinAuthInfo", "remainingTries"),
        jsonObject.getStringPath("securityPinAuthInfo", "securityPinTransmission", "challenge"))
}
