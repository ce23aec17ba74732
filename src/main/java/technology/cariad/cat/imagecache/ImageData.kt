/*
 * Holds downloaded image bytes with their cache flag and expiry, compared by value so equal bytes
 * and metadata mean equal objects.
 */
package technology.cariad.cat.imagecache

import java.time.Instant

class ImageData(

    /**
     * Image data.
     */
    val imageData: ByteArray,

    val isCacheable: Boolean,

    /**
     * Specifies when the [imageData] expires (according to the caching headers).
     */
    val expiresAt: Instant,
) {

    /**
     * Uses contentEquals because == on arrays only checks identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageData

        if (!imageData.contentEquals(other.imageData)) return false
        if (isCacheable != other.isCacheable) return false
        if (expiresAt != other.expiresAt) return false
        return true
    }

    /**
     * Uses contentHashCode so the hash matches the content-based equals.
     */
    override fun hashCode(): Int {
        var result = imageData.contentHashCode()
        result = 31 * result + isCacheable.hashCode()
        result = 31 * result + expiresAt.hashCode()
        return result
    }
}
