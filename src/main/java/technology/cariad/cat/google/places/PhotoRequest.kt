/*
 * Fetches the raw bytes of one Places photo as GIF, JPEG or PNG, identified by a photo reference
 * and bounded by a size limit.
 */
package technology.cariad.cat.google.places

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException

internal class PhotoRequest(
    apiKey: String,
    clientId: String?,
    val photoReference: String,
    val sizeLimit: SizeLimit
) : GooglePlacesRequest<ByteArray>(apiKey, clientId) {

    override val contentTypes: Set<ContentType>
        get() = setOf(
            ContentType.imageGif, ContentType.imageJpeg, ContentType.imagePng
        )

    override val operationName: String
        get() = "loadPhotoData"

    /**
     * Adds photoreference to the base key and client map; sizeLimit entries are merged last, so
     * they overwrite any key with the same name.
     */
    override val params: MutableMap<String, String>
        get() {
            val result = super.params.apply {
                put(
                    "photoreference", photoReference
                )
            }
            result.putAll(sizeLimit.getParameters())
            return result
        }

    override val path: String = "photo"

    override fun parseResponse(
        httpResponse: HttpResponse
    ): ByteArray {
        // A response without a body is rejected rather than returned as empty data.
        return httpResponse.data ?: throw UnrecognizedResponseException(
            httpResponse
        )
    }
}
