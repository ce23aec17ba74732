/*
 * Holds the challenge string read from the nested securityPinTransmission object of a JSON
 * response.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath

data class SecurePINTransmissionChallengeResponseV2(
        val challenge: String
    ) {

    constructor(jsonObject: JSONObject) :
        this(jsonObject.getStringPath("securityPinTransmission", "challenge"))

}
