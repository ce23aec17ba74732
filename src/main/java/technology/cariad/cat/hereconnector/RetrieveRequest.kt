/*
 * Fetches one object by id with a GET under the endpoint path and decodes the response body with
 * the endpoint type's decoder.
 */
package technology.cariad.cat.hereconnector

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.ParameterEncoding

internal class RetrieveRequest<ObjectType : Here.Object>(
    connector: Here.Connector,
    endpointType: Request.EndpointType<ObjectType>,
    private val id: String,
    private val returnCompleteObject: Boolean
) : Request<ObjectType, ObjectType>(connector, endpointType) {
    override val requestName: String = "Retrieve${endpointType.name}"

    override fun createHttpRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        val parameters = mutableListOf<Parameter>()
        // include_deps=1 is sent only when the full object is asked for, and retrieveLocation
        // passes false, so its GET carries no query string.
        if (returnCompleteObject) {
            parameters.add(Parameter("include_deps", "1"))
        }

        return HttpRequest(
            method = Method.get,
            baseUrl = connector.userDataBaseURL,
            endpoint = "$endpointPath/$id",
            parameters = parameters.ifEmpty { null },
            parameterEncoding = ParameterEncoding.URL,
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) }
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): ObjectType {
        return endpointType.decode(httpResponse.jsonObject)
    }
}
