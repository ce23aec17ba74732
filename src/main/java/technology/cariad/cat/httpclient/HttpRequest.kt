/*
 * Models an HTTP request as an immutable set of settings, with a fluent Builder that assembles
 * one. The Builder keeps mutable copies of each setting, and every setter returns the same Builder
 * so calls can chain. build() hands the Builder's current state to the HttpRequest constructor. A
 * Builder can also be seeded from an existing request to derive a modified one. Each request gets
 * a random uuid when it is constructed; the uuid appears in toString but not in equals or
 * hashCode, so two requests built from the same settings compare equal.
 */
package technology.cariad.cat.httpclient

import android.net.Uri
import java.util.UUID
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/**
 * A type-safe http request
 *
 */
open class HttpRequest(
    val method: Method,
    val baseUrl: Uri,
    val endpoint: String? = null,
    val parameters: List<Parameter>? = null,
    val parameterEncoding: ParameterEncoding = ParameterEncoding.URL,
    val headers: Map<Header, String> = emptyMap(),
    val body: HttpRequestBody? = null,
    val acceptedContentTypes: Set<ContentType> = setOf(ContentType.applicationJson),
    val acceptedCharset: Charset = Charset.utf8,
    val followRedirects: RedirectConfiguration = RedirectConfiguration.FOLLOW_REDIRECTION,
    val containsSensitiveContent: Boolean = false,
    val keepAuthorizationHeaderOnRedirect: Boolean = false,
    val keepPostMethodOnRedirect: Boolean = false,
) {

    /**
     * A fresh value is created for every instance, so a request built from a Builder seeded with
     * another request still gets a different uuid.
     */
    val uuid: UUID = UUID.randomUUID()

    // The uuid is not part of equality
    override fun equals(other: Any?): Boolean {
        // The identity check skips the field-by-field comparison. The is-check accepts subclass
        // instances, so a subclass and a base request with the same settings compare equal unless
        // the subclass overrides this.
        if (this === other) return true
        if (other !is HttpRequest) return false

        if (method != other.method) return false
        if (baseUrl != other.baseUrl) return false
        if (endpoint != other.endpoint) return false
        if (parameters != other.parameters) return false
        if (parameterEncoding != other.parameterEncoding) return false
        if (headers != other.headers) return false
        if (body != other.body) return false
        if (acceptedContentTypes != other.acceptedContentTypes) return false
        if (acceptedCharset != other.acceptedCharset) return false
        if (containsSensitiveContent != other.containsSensitiveContent) return false
        if (keepAuthorizationHeaderOnRedirect != other.keepAuthorizationHeaderOnRedirect) return false
        if (keepPostMethodOnRedirect != other.keepPostMethodOnRedirect) return false

        return followRedirects == other.followRedirects
    }

    /**
     * Combines exactly the fields that equals compares, so equal requests hash alike. A null field
     * contributes 0. Each step multiplies by 31 and adds the next hash, and Int overflow wraps
     * silently.
     */
    override fun hashCode(): Int {
        var result = method.hashCode()
        result = 31 * result + baseUrl.hashCode()
        result = 31 * result + (endpoint?.hashCode() ?: 0)
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + parameterEncoding.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + acceptedContentTypes.hashCode()
        result = 31 * result + acceptedCharset.hashCode()
        result = 31 * result + containsSensitiveContent.hashCode()
        result = 31 * result + keepAuthorizationHeaderOnRedirect.hashCode()
        result = 31 * result + keepPostMethodOnRedirect.hashCode()
        result = 31 * result + followRedirects.hashCode()
        return result
    }

    /**
     * Prints every setting plus uuid, so two equal requests still print differently.
     */
    override fun toString(): String {
        return "HttpRequest(method=$method, baseUrl=$baseUrl, endpoint=$endpoint, parameters=$parameters, " +
            "parameterEncoding=$parameterEncoding, headers=$headers, body=$body, " +
            "acceptedContentTypes=$acceptedContentTypes, acceptedCharset=$acceptedCharset, " +
            "containsSensitiveContent=$containsSensitiveContent, " +
            "keepAuthorizationHeaderOnRedirect=$keepAuthorizationHeaderOnRedirect, " +
            "keepPostMethodOnRedirect=$keepPostMethodOnRedirect, uuid=$uuid, followRedirects=$followRedirects)"
    }

    /**
     * Setters replace a value, while putHeader, putHeaders and addParameter add to what is already
     * there. The field defaults match the defaults of the HttpRequest constructor.
     */
    open class Builder {

        private var method: Method
        private var baseUrl: Uri
        private var endpoint: String?
        private var parameters: MutableList<Parameter>? = null
        private var parameterEncoding: ParameterEncoding = ParameterEncoding.URL
        private var headers: MutableMap<Header, String> = mutableMapOf()
        private var body: HttpRequestBody? = null
        private var acceptedContentTypes: MutableSet<ContentType> = mutableSetOf(ContentType.applicationJson)
        private var acceptedCharset: Charset = Charset.utf8
        private var followRedirects: RedirectConfiguration = RedirectConfiguration.FOLLOW_REDIRECTION
        private var containsSensitiveContent: Boolean = false
        private var keepAuthorizationHeaderOnRedirect: Boolean = false
        private var keepPostMethodOnRedirect: Boolean = false
        /**
         * Only method, base URL and endpoint are required; every other setting keeps its field
         * default.
         */
        constructor(
            method: Method,
            baseUrl: Uri,
            endpoint: String?,
        ) {
            this.method = method
            this.baseUrl = baseUrl
            this.endpoint = endpoint
        }

        /**
         * Collections are copied with toMutableList, toMutableMap and toMutableSet, so later
         * Builder changes do not touch the source request's collections. The body is shared by
         * reference.
         */
        constructor(httpRequest: HttpRequest) {
            this.method = httpRequest.method
            this.baseUrl = httpRequest.baseUrl
            this.endpoint = httpRequest.endpoint

            this.parameters = httpRequest.parameters?.toMutableList()
            this.parameterEncoding = httpRequest.parameterEncoding
            this.headers = httpRequest.headers.toMutableMap()
            this.body = httpRequest.body
            this.acceptedContentTypes = httpRequest.acceptedContentTypes.toMutableSet()
            this.acceptedCharset = httpRequest.acceptedCharset
            this.followRedirects = httpRequest.followRedirects
            this.containsSensitiveContent = httpRequest.containsSensitiveContent
            this.keepAuthorizationHeaderOnRedirect = httpRequest.keepAuthorizationHeaderOnRedirect
            this.keepPostMethodOnRedirect = httpRequest.keepPostMethodOnRedirect
        }

        /**
         * Replaces any existing parameters. Null clears them, and the map's iteration order
         * becomes the parameter order.
         */
        fun setParameters(parameters: Map<String, String>?): Builder {
            this.parameters = parameters?.toParameters()
            return this
        }

        fun setParameterEncoding(parameterEncoding: ParameterEncoding): Builder {
            this.parameterEncoding = parameterEncoding
            return this
        }

        /**
         * Overwrites any value already stored for the same header, because the map holds one value
         * per key.
         */
        fun putHeader(header: Header, value: String): Builder {
            headers[header] = value

            return this
        }

        /**
         * Merges into the existing headers; on a duplicate key, the value from the passed map
         * wins.
         */
        fun putHeaders(headers: Map<Header, String>): Builder {
            this.headers.putAll(headers)

            return this
        }

        /**
         * Delegates to addParameter, but the parameter type rules out a null value.
         */
        fun addNonNullParameter(
            parameter: String,
            value: String,
        ) = apply {
            addParameter(parameter, value)
        }

        /**
         * The list is created on the first add. Duplicates are kept, so adding the same field
         * twice puts it twice in the URL and the query string.
         */
        fun addParameter(parameter: String, value: String?) = apply {
            if (parameters == null) {
                parameters = mutableListOf()
            }

            parameters?.add(Parameter(parameter, value))
        }

        fun addParameter(parameter: Parameter) = apply {
            if (parameters == null) {
                parameters = mutableListOf()
            }

            parameters?.add(parameter)
        }

        @OptIn(ExperimentalSerializationApi::class)
        fun setJsonBody(jsonObject: JsonObject?): Builder {
            // A null argument clears the body rather than setting an empty one. setJsonObjectBody
            // works the same way for org.json objects, wrapping them in JsonBody.
            this.body = jsonObject?.let { JsonElementRequestBody(it) }

            return this
        }

        fun setJsonObjectBody(jsonObject: JSONObject?): Builder {
            this.body = jsonObject?.let { JsonBody(it) }

            return this
        }

        /**
         * Whichever body setter runs last wins, including over setJsonBody and setJsonObjectBody.
         */
        fun setBody(httpRequestBody: HttpRequestBody?): Builder {
            this.body = httpRequestBody

            return this
        }

        fun setAcceptedContentTypes(acceptedContentTypes: Set<ContentType>): Builder {
            // Replaces the default set, which holds applicationJson, instead of adding to it.
            this.acceptedContentTypes = acceptedContentTypes.toMutableSet()

            return this
        }

        fun setContainsSensitiveContent(containsSensitiveContent: Boolean): Builder {
            this.containsSensitiveContent = containsSensitiveContent

            return this
        }

        fun setHeaders(headers: Map<Header, String>): Builder {
            // Discards every header added before, unlike putHeaders.
            this.headers = headers.toMutableMap()

            return this
        }

        fun addHeader(header: Header, value: String): Builder {
            // Same effect as putHeader.
            putHeader(header, value)

            return this
        }

        fun setEndpoint(endpoint: String?): Builder {
            this.endpoint = endpoint

            return this
        }

        fun setKeepAuthorizationHeaderOnRedirect(keepAuthorizationHeaderOnRedirect: Boolean): Builder {
            this.keepAuthorizationHeaderOnRedirect = keepAuthorizationHeaderOnRedirect

            return this
        }

        fun setFollowRedirects(followRedirects: RedirectConfiguration): Builder {
            this.followRedirects = followRedirects

            return this
        }

        @Throws(ConnectorErrorOccurredException::class)
        open fun build(): HttpRequest {
            return HttpRequest(
                method = method,
                baseUrl = baseUrl,
                endpoint = endpoint,
                parameters = parameters?.toList(),
                parameterEncoding = parameterEncoding,
                headers = headers.toMap(),
                body = body,
                acceptedContentTypes = acceptedContentTypes.toSet(),
                acceptedCharset = acceptedCharset,
                followRedirects = followRedirects,
                containsSensitiveContent = containsSensitiveContent,
                keepAuthorizationHeaderOnRedirect = keepAuthorizationHeaderOnRedirect,
                keepPostMethodOnRedirect = keepPostMethodOnRedirect,
            )
        }
    }
}
