/*
 * Describes the JSON body of a discovery request for kotlinx.serialization, with the secondary
 * constructor filling kind and version from an Audials.Configuration's appName and appVersion.
 */
package technology.cariad.cat.audials.body

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.audials.Audials

@Serializable
data class DiscoveryRequestBody(
    val username: String,
    @SerialName("audials_kind") val audialsKind: String,
    @SerialName("audials_version") val audialsVersion: String,
    @SerialName("user_uuid") val userUuid: String,
    val location: String
) {
    // Convenience constructor: the user ID is sent both as username and as user UUID
    constructor(
        configuration: Audials.Configuration,
        userID: String,
        location: String
    ) : this (
        username = userID,
        audialsKind = configuration.appName,
        audialsVersion = configuration.appVersion,
        userUuid = userID,
        location = location
    )
}
