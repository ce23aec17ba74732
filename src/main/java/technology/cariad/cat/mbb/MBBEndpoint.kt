/*
 * Represents an MBB endpoint path template and turns it into a concrete path for one request.
 * Placeholders for vin, brand, country and userId are filled from the JSON web token in the
 * Authorization header. The deviceId and clientId placeholders both take the X-Client-ID value,
 * and all matching ignores case. Endpoints compare and hash by path alone.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbbauth.extractUserId
import technology.cariad.cat.mbbauth.extractVehicleBrand
import technology.cariad.cat.mbbauth.extractVehicleCountry
import technology.cariad.cat.mbbauth.extractVehicleVin
import technology.cariad.cat.mbbauth.jsonWebTokenFromAuthorizationHeader
import technology.cariad.cat.mbbauth.xClientIdHeader
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason

@Suppress("unused")
class MBBEndpoint(val path: String) {

    fun appendPath(path: String?): MBBEndpoint {
        // Appends with no separator and treats null as empty. For example, '/vehicles' plus
        // '/{vin}/status' gives '/vehicles/{vin}/status'.
        return MBBEndpoint("${this.path}${path ?: ""}")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MBBEndpoint) return false

        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    @Suppress("UNUSED_VARIABLE", "RedundantSuppression")
    fun buildPath(authorizationHeaders: Map<Header, String>?): String {
        // Without headers, the template is returned untouched, placeholders included.
        val headers = authorizationHeaders ?: return this.path

        val token = headers[Header.authorization]
            ?: throw ConnectorErrorOccurredException(MBBError.InvalidParameters(
                ContextualizedErrorContext.ofReason("'Authorization' header not found.")
            ))

        val xClientId = headers[Header.xClientIdHeader]
            ?: throw ConnectorErrorOccurredException(MBBError.InvalidParameters(
                ContextualizedErrorContext.ofReason("'X-Client-ID' header not found.")
            ))

        @Suppress("LocalVariableName")
        var path = this.path

        // A blank token, or one from which no JSON web token is obtained, skips the token
        // placeholders and leaves them in the path literally. Each extraction runs only if its
        // placeholder appears, and a failed extraction throws.
        if (token.isNotBlank()) {
            jsonWebTokenFromAuthorizationHeader(token)?.let { tokenObject ->
                path = path.replacePlaceholder("{vin}") { tokenObject.extractVehicleVin() }
                path = path.replacePlaceholder("{brand}") { tokenObject.extractVehicleBrand() }
                path = path.replacePlaceholder("{country}") { tokenObject.extractVehicleCountry() }
                path = path.replacePlaceholder("{userId}") { tokenObject.extractUserId() }
            }
        }

        // Runs after the token step and regardless of its outcome, so client placeholders are
        // always filled. For example, '/{DeviceId}/x' with X-Client-ID 'c1' becomes '/c1/x'.
        path = path.replaceIgnoreCase("{deviceId}", xClientId)
        path = path.replaceIgnoreCase("{clientId}", xClientId)

        return path
    }

    override fun toString(): String {
        return "MBBEndpoint(path=$path)"
    }
}
