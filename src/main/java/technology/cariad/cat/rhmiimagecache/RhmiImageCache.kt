/*
 * Maps identifiers to image URLs registered by callers, then loads images through ImageClient at a
 * requested size and returns PNG bytes with an eTag. The eTag joins the size-specific cache key
 * with the image's expiry, so isETagValid can later confirm that it still matches the same
 * identifier and size and has not expired. putImageUrl must be called before loading, or the load
 * fails with IdentifierNotFound.
 */
package technology.cariad.cat.rhmiimagecache

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.imagecache.ImageClient

public class RhmiImageCache(
    private val imageClient: ImageClient
) {
    /**
     * Identifier-to-URL map; concurrent so that puts, clear and loads on the IO dispatcher may run
     * from different threads.
     */
    private val imageUrls: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * Cache an image URL for a specific identifier.
     */
    public fun putImageUrl(identifier: String, imageUrl: String) {
        imageUrls[identifier] = imageUrl
    }

    /**
     * Resolve a cache key for a given identifier and size.
     */
    private fun resolveUrl(identifier: String, sizeSpec: ImageClient.SizeSpec): String {
        return imageClient.buildCacheKey(identifier, sizeSpec)
    }

    /**
     * Remove all cached URLs.
     */
    public fun clear() {
        imageUrls.clear()
    }

    internal fun coverArtKey(identifier: String): String = "coverart/$identifier"

    public fun isETagValid(
        eTag: String,
        identifier: String,
        width: Int,
        height: Int
    ): Boolean {
        // An eTag without exactly one "#" separator is reported as invalid.
        val parsedETag = ImageETag.parse(eTag) ?: return false
        val resolvedIdentifier = identifier
        val currentCacheKey = resolveUrl(resolvedIdentifier, ImageClient.SizeSpec(width, height))
        // Valid only if the key still matches this identifier and size and the expiry lies
        // strictly in the future; for example, an eTag issued for 100x100 fails a check for
        // 200x200.
        return parsedETag.cacheKey == currentCacheKey && Instant.now().isBefore(parsedETag.expiresAt)
    }

    /**
     * Get the cached URL for a given identifier.
     * @param identifier The identifier.
     * @return The cached URL for the identifier, or null if none is cached.
     */
    public fun getCachedUrl(identifier: String): String? {
        return imageUrls[identifier]
    }

    /**
     * Load the image for a given identifier.
     * @param identifier The identifier.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return The image data and its eTag.
     */
    public suspend fun loadImageForIdentifier(
        identifier: String,
        width: Int,
        height: Int
    ): Result<RhmiImageResult> = withContext(Dispatchers.IO) {
        // An unregistered identifier yields a failure Result instead of an exception, and
        // return@withContext leaves the whole block.
        val url = getCachedUrl(identifier) ?: return@withContext Result.failure(
            RhmiImageCacheError.IdentifierNotFound(identifier)
        )
        val size = ImageClient.SizeSpec(width, height)
        // Uses the same key derivation as isETagValid, so eTags issued here compare equal when
        // later checked with identical arguments.
        val key = resolveUrl(identifier, size)
        imageClient.loadImage(
            url = url,
            sizeSpec = size,
            shortKey = key,
            includeExpired = false
        ).fold(
            onSuccess = { imageData ->
                val pngBytes = imageData?.toPngBytes() ?: let {
                    val error = ImageClient.Error.ImageCouldNotBeCreated(url)
                    return@withContext Result.failure(
                        RhmiImageCacheError.ImageClientFailed(error)
                    )
                }
                val eTag = ImageETag(key, imageData.expiresAt)
                Result.success(
                    RhmiImageResult(
                        imageData = pngBytes,
                        eTag = eTag.toETag()
                    )
                )
            },
            onFailure = { e ->
                Result.failure(
                    RhmiImageCacheError.ImageClientFailed(e)
                )
            }
        )
    }
}
