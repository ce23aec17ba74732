/*
 * Saves a new object: POSTs its JSON to the endpoint and decodes the stored object, which carries
 * the id and metadata the service gave it.
 */
package technology.cariad.cat.hereconnector

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.JsonBody
import technology.cariad.cat.httpclient.Method

/**
 * The same ObjectType goes out in the body and comes back decoded. hereObject is read only when
 * createHttpRequest encodes it.
 */
internal class CreateRequest<ObjectType : Here.Object>(
    connector: Here.Connector,
    endpointType: Request.EndpointType<ObjectType>,
    private val hereObject: ObjectType
) : Request<ObjectType, ObjectType>(connector, endpointType) {

    /**
     * An endpoint type named Place gives CreatePlace.
     */
    override val requestName: String = "Create${endpointType.name}"

    /**
     * Both 200 and 201 count as success. The getter builds a new array on each read.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.created)

    override fun createHttpRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        // Sends a POST to the user-data base URL at the endpoint's path, with the caller's
        // authorization headers turned into Header keys and the object encoded by its endpoint
        // type.
        return HttpRequest(
            method = Method.post,
            baseUrl = connector.userDataBaseURL,
            endpoint = endpointPath,
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) },
            body = JsonBody(endpointType.encode(hereObject))
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): ObjectType {
        // Returns the object decoded from the reply, not hereObject.
        return endpointType.decode(httpResponse.jsonObject)
    }
}
