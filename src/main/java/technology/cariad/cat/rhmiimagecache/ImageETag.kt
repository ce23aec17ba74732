/*
 * Packs a cache key and expiry instant into one "key#epochSeconds" string and parses that string
 * back.
 */
package technology.cariad.cat.rhmiimagecache

import java.time.Instant

internal data class ImageETag(
    val cacheKey: String,
    val expiresAt: Instant
) {
    fun toETag() = "$cacheKey#${expiresAt.epochSecond}"

    companion object {
        fun parse(eTag: String): ImageETag? {
            val parts = eTag.split("#")
            // Any string that does not split into exactly two parts on "#" yields null.
            if (parts.size != 2) return null
            return ImageETag(
                cacheKey = parts[0],
                expiresAt = Instant.ofEpochSecond(parts[1].toLongOrNull() ?: return null)
            )
        }
    }
}
