/*
 * Base for every connector request: it fixes the identifier, error mapping and authorization, and
 * leaves subclasses to name the request, build the HttpRequest and parse the response. The HTTP
 * client calls buildRequestWithHeaders with headers from the connector's shared authentication
 * manager, and it forwards them to createHttpRequest. EndpointType ties a path segment, a display
 * name and JSON encode and decode functions to one object type, so the same subclasses serve any
 * endpoint.
 */
package technology.cariad.cat.hereconnector

import org.json.JSONObject
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.defaults.JsonServerError

internal abstract class Request<ResultType : Any, ObjectType : Here.Object>(val connector: Here.Connector, val endpointType: EndpointType<ObjectType>) : technology.cariad.cat.httpclient.Request<ResultType, JsonServerError, Here.Error>, Authorized {
    abstract val requestName: String
    /**
     * For the Location endpoint this is api/v1/location, relative to the connector's
     * userDataBaseURL.
     */
    val endpointPath: String
        get() = "api/v1/${endpointType.pathSegment}"

    abstract fun createHttpRequest(authorizationHeaders: Map<String, String>): HttpRequest

    override val authorizationProvider: AuthorizationProvider
        get() = connector.authenticationManager

    /**
     * For a list of locations this yields HereConnector.ListLocations.
     */
    final override val requestIdentifier: String
        get() = "HereConnector.$requestName"

    final override fun buildRequestWithHeaders(requestHeaders: Map<String, String>): HttpRequest {
        return createHttpRequest(requestHeaders)
    }

    /**
     * Every HTTP failure is wrapped as Here.Error.Http, which keeps the original error as its
     * context.
     */
    final override fun toConnectorError(httpError: HttpError): Here.Error {
        return Here.Error.Http(httpError)
    }

    final override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(httpResponse)
    }

    final override val errorClass: Class<*>
        get() = Here.Error::class.java

    sealed class EndpointType<ObjectType : Here.Object> {
        object Location : EndpointType<technology.cariad.cat.hereconnector.Location>() {
            override val name: String = "Location"

            override val pathSegment: String = "location"

            override fun decode(jsonObject: JSONObject): technology.cariad.cat.hereconnector.Location {
                return technology.cariad.cat.hereconnector.Location(jsonObject)
            }

            override fun encode(hereObject: technology.cariad.cat.hereconnector.Location): JSONObject {
                return hereObject.toJsonObject()
            }
        }

        abstract fun decode(jsonObject: JSONObject): ObjectType
        abstract fun encode(hereObject: ObjectType): JSONObject
        abstract val name: String
        abstract val pathSegment: String
    }
}
