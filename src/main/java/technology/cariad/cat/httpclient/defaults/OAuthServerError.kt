/*
 * Wraps an OAuth error response, taking the status, the required "error" string and the optional
 * "error_description" from its JSON body once at construction. Equality and hashing cover the
 * status, both extracted strings and the whole body.
 */
package technology.cariad.cat.httpclient.defaults

import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.jsonEquals
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.toMap

/**
 * A default type for representing an OAuth error response from a server.
 */
open class OAuthServerError(val httpResponse: HttpResponse) {
    val httpStatus = httpResponse.status

    val json = httpResponse.jsonObject
    /**
     * Read with getStringPath, while errorDescription below uses optStringPath and may be null.
     */
    val error = json.getStringPath("error")
    val errorDescription = json.optStringPath("error_description")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OAuthServerError) return false

        if (httpStatus != other.httpStatus) return false
        if (error != other.error) return false
        if (errorDescription != other.errorDescription) return false
        // The full body is compared last with jsonEquals, so two errors with equal fields but
        // different extra JSON members are unequal.
        if (!json.jsonEquals(other.json)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = httpStatus.hashCode()
        result = 31 * result + error.hashCode()
        // A missing description contributes 0 to the hash.
        result = 31 * result + (errorDescription?.hashCode() ?: 0)
        result = 31 * result + json.toMap().hashCode()
        return result
    }

    override fun toString(): String =
        "OAuthServerError(httpStatus=$httpStatus, error='$error', errorDescription='$errorDescription', json=$json)"
}
