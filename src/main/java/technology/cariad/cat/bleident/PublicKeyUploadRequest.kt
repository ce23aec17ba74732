/*
 * Uploads the device's public key to the backend with a PUT to the device's devicedata path,
 * carrying the key bytes in a JSON body of a vendor content type. The reply has no content: only
 * 204 is expected and parseResponse returns EmptyResult. The byte array is kept as the caller
 * passed it, so changes to it before the request is built will reach the body.
 */
package technology.cariad.cat.bleident

import org.json.JSONObject
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.JsonBody
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.utility.extensions.putBytes

/**
 * Request to upload the mobile public key to the backend
 *
 * @property publicKeyData Data of the public key in bytes
 */
@InternalCATApi
internal class PublicKeyUploadRequest(
    connector: BLEIdent.Connector,
    private val publicKeyData: ByteArray
) : Request<EmptyResult>(connector) {

    override val requestIdentifier: String = "BLEIdent.PublicKeyUploadRequest"

    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        // putBytes builds the body from the raw key bytes, the argument 2 and the key names
        // deviceData and mobilePublicKey. Changing these names or the content type changes what
        // the backend receives.
        return HttpRequest(
            method = Method.put,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/devicedata",
            headers = headers,
            body = JsonBody(
                contentType = ContentType("application/vnd.vwg.mbb.bleidentDeviceData_v1_0_1+json"),
                jsonObject = JSONObject().putBytes(
                    publicKeyData,
                    2,
                    "deviceData", "mobilePublicKey"
                )
            )
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent)

}
