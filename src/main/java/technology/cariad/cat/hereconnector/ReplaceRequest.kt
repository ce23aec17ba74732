/*
 * Sends a PUT that overwrites one stored object, addressed by its id under the endpoint path. The
 * body is the endpoint's JSON encoding of the object, and the object the server returns is
 * decoded.
 */
package technology.cariad.cat.hereconnector

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.JsonBody
import technology.cariad.cat.httpclient.Method

internal class ReplaceRequest<ObjectType : Here.Object>(
    connector: Here.Connector,
    endpointType: Request.EndpointType<ObjectType>,
    private val hereObject: ObjectType
) : Request<ObjectType, ObjectType>(connector, endpointType) {
    override val requestName: String = "Replace${endpointType.name}"

    override fun createHttpRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        return HttpRequest(
            method = Method.put,
            baseUrl = connector.userDataBaseURL,
            endpoint = "$endpointPath/${hereObject.id}",
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) },
            body = JsonBody(endpointType.encode(hereObject))
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): ObjectType {
        return endpointType.decode(httpResponse.jsonObject)
    }
}
