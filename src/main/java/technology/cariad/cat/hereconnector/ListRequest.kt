/*
 * Builds a GET for all objects of one endpoint type and decodes the server's data array into a
 * list of those objects, using the shared Request base for authorization and errors.
 */
package technology.cariad.cat.hereconnector

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.utility.extensions.decodeListInstantiated

internal class ListRequest<ObjectType : Here.Object>(
    connector: Here.Connector,
    endpointType: Request.EndpointType<ObjectType>,
    private val tagType: Tag.Type?,
    private val returnCompleteObject: Boolean
) : Request<List<ObjectType>, ObjectType>(connector, endpointType) {
    override val requestName: String = "List${endpointType.name}s"

    override fun createHttpRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        val parameters = mutableListOf<Parameter>()

        // A tag filter is sent as a single q parameter whose value is tagType=<rawValue>.
        tagType?.let { tagType ->
            parameters.add(Parameter("q", "tagType=${tagType.rawValue}"))
        }

        if (returnCompleteObject) {
            parameters.add(Parameter("include_deps", "1"))
        }

        return HttpRequest(
            method = Method.get,
            baseUrl = connector.userDataBaseURL,
            endpoint = endpointPath,
            parameters = parameters.ifEmpty { null },
            parameterEncoding = ParameterEncoding.URL,
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) }
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): List<ObjectType> {
        val jsonObject = httpResponse.jsonObject

        // Each element of the data array is decoded by the endpoint type, so a Location endpoint
        // yields Location objects.
        return jsonObject.decodeListInstantiated("data") {
            endpointType.decode(it)
        }.toList()
    }
}
