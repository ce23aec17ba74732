/*
 * Loads images through a two-tier cache: an in-memory LruCache in front of a DiskCache, both keyed
 * by strings. loadImage switches to the IO dispatcher and first looks up the caller's short key.
 * If that misses and a size is given, it looks up the unscaled copy stored under the SHA-256 key
 * of the URL, then scales it and stores the result under the short key. Only if both lookups miss
 * is the ImageLoader asked for the image. The fetched bytes are then decoded, scaled and written
 * back under those same two keys, and callers receive a Result instead of an exception.
 */
package technology.cariad.cat.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.crypto.sha256HexOfString

/**
 * ImageClient provides a two-tier caching system (RAM + disk) for loading and caching images.
 * It implements the Closeable interface to ensure proper resource cleanup.
 */
class ImageClient internal constructor(
    context: Context,
    private val imageLoader: ImageLoader,
    cacheName: String,
    ramCacheSize: Int,
    private val ioDispatcher: CoroutineDispatcher,
    private val imageLoaderProvided: Boolean,
) : Closeable {

    /**
     * Public entry point; it always passes true for imageLoaderProvided, so close() never closes a
     * loader given through this constructor.
     */
    constructor(
        context: Context,
        imageLoader: ImageLoader,
        cacheName: String,
        ramCacheSize: Int = 50,
        ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) : this(context, imageLoader, cacheName, ramCacheSize, ioDispatcher, true)

    /**
     * With the default sizeOf, each entry counts as 1, so ramCacheSize is a number of images (50
     * by default), not bytes.
     */
    private val ramCache = LruCache<String, CachedImage>(ramCacheSize)
    private val diskCache = DiskCache(context, cacheName, ioDispatcher)

    /**
     * Closes the image loader to free up resources, unless it was provided by the caller.
     */
    override fun close() {
        LCCLog.log(
            LogMessage(
                "ImageCache",
                LogLevel.Verbose,
                { "close()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        // Only an internally constructed client with imageLoaderProvided set to false owns the
        // loader and closes it here.
        if (!imageLoaderProvided) {
            imageLoader.close()
        }
    }

    /**
     * Specifies the desired size for the image after caching or loading.
     * When provided, the image will be scaled to fit these dimensions. Otherwise, no scaling will be applied.
     */
    data class SizeSpec(val width: Int, val height: Int)

    /**
     * Represents an image with its bitmap, cache key, and expiration time.
     * Includes a method to convert the bitmap to PNG format as a byte array.
     */
    data class Image(
        val bitmap: Bitmap,
        val cacheKey: String,
        val expiresAt: Instant,
    ) {
        /**
         * Converts the image bitmap to a byte array in PNG format.
         */
        fun toPngBytes(): ByteArray {
            // use closes the stream after the bytes are copied out. PNG is lossless, so the
            // quality value 100 has no effect.
            return ByteArrayOutputStream().use { bos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.toByteArray()
            }
        }
    }

    /**
     * Sealed class representing errors specific to [ImageClient] operations.
     */
    sealed class Error(val url: String) : Throwable() {
        /**
         * Error extends Throwable so that its subclasses can be carried by Result.failure.
         */
        class ImageCouldNotBeCreated(url: String) : Error(url)
        class ImageNotFound(url: String) : Error(url)
        class LoadingFailed(url: String, val error: Throwable) : Error(url)
    }

    /**
     * Attempts to load the image from different cache layers in the following order:
     * 1. Looks up the image by the short key in the RAM and disk caches.
     * 2. If not found in the short key cache and a sizeSpec is provided, checkes the full key cache (without scaling parameters).
     * 3. If found in the full key cache, scales it and caches it under the short key.
     * 4. If still not found, delegates to [loadImageWithImageLoader] to fetch and process the image.
     */
    suspend fun loadImage(
        url: String,
        sizeSpec: SizeSpec?,
        shortKey: String,
        includeExpired: Boolean,
    ): Result<Image> = withContext(ioDispatcher) {
        // Key without size parameter.
        val cacheKey = buildCacheKey(url)
        // The unscaled entry is only consulted when sizeSpec is non-null. Its scaled copy keeps
        // the source's expiresAt and goes to RAM and disk under shortKey, so the next call hits on
        // the first lookup.
        val cachedUnscaledIfNotFoundByShortKey =
            getFromCache(shortKey, includeExpired)
                ?: sizeSpec?.let { imageSpec ->
                    getFromCache(cacheKey, includeExpired)?.let { image ->
                        CachedImage(
                            bitmap = scaleBitmap(image.bitmap, imageSpec.width, imageSpec.height),
                            expiresAt = image.expiresAt
                        ).also { putImage(shortKey, it) }
                    }
                }

        // return@withContext exits the whole block, so a cache hit never reaches the loader. The
        // hit is reported under shortKey.
        cachedUnscaledIfNotFoundByShortKey?.let { cachedImage ->
            return@withContext Result.success(
                Image(
                    bitmap = cachedImage.bitmap,
                    cacheKey = shortKey,
                    expiresAt = cachedImage.expiresAt
                )
            )
        }

        // The URL key fills the shortKey parameter and shortKey fills the cacheKey parameter, so
        // the unscaled bitmap lands under the URL key and the final one under shortKey, which is
        // exactly what the lookups above search.
        loadImageWithImageLoader(url, sizeSpec, cacheKey, shortKey)
    }

    /**
     * Retrieves a cached image for the given [key].
     * Checks the RAM cache first. If not found, or expired while expired entries are not included,
     * checks the disk cache and keeps a found image in the RAM cache.
     */
    internal suspend fun getFromCache(
        key: String,
        includeExpired: Boolean
    ): CachedImage? {
        // A fresh RAM hit returns at once. An expired hit is returned only when includeExpired is
        // true; otherwise the lookup falls through to disk.
        ramCache.get(key)?.let { cached ->
            if (cached.expiresAt > Instant.now()) {
                // Touches the disk entry on a RAM hit, so the disk side sees entries that are
                // served only from memory as used.
                diskCache.updateHitTime(key)
                return cached
            }
            if (includeExpired) {
                return cached
            }
        }
        // Whatever the disk returns is copied into RAM, replacing any expired RAM entry for the
        // same key.
        return diskCache.get(key)?.also { diskImage ->
            ramCache.put(key, diskImage)
        }
    }

    /**
     * Loads an image using the [imageLoader] when it is not found in cache.
     * Processes the received image data, handling scaling and caching.
     */
    private suspend fun loadImageWithImageLoader(
        url: String,
        sizeSpec: SizeSpec?,
        shortKey: String,
        cacheKey: String
    ): Result<Image> {
        imageLoader.loadImage(url).let {
            if (it.isFailure) {
                // A failed Result always holds an exception, so checkNotNull only turns the
                // nullable type into a non-null one.
                val e = checkNotNull(it.exceptionOrNull())
                logWarn("ImageCache", e) { "loadImageWithImageLoader(): Failed to load image for url $url." }
                return Result.failure(e)
            }

            val imageData = it.getOrNull()
            // A successful load with null data is reported as ImageNotFound, not as a loading
            // failure.
            if (imageData?.imageData == null) {
                logWarn("ImageCache", null) { "loadImage(): No image found for $url." }
                return Result.failure(Error.ImageNotFound(url))
            }

            return handleReceivedImageData(imageData, sizeSpec, shortKey, cacheKey, url)
        }
    }

    /**
     * Processes the data received from the [ImageLoader].
     * Decodes the bitmap, scales it if needed, and caches it for future use.
     */
    private suspend fun handleReceivedImageData(
        imageData: ImageData,
        sizeSpec: SizeSpec?,
        shortKey: String,
        cacheKey: String,
        url: String,
    ): Result<Image> {
        // decodeByteArray returns null for bytes it cannot decode; that case becomes
        // ImageCouldNotBeCreated and nothing is cached.
        val bitmap = BitmapFactory.decodeByteArray(imageData.imageData, 0, imageData.imageData.size)
            ?: return Result.failure<Image>(Error.ImageCouldNotBeCreated(url)).also {
                logWarn("ImageCache", null) { "loadImageWithImageLoader(): Failed to decode image for $url." }
            }

        // With a size, the unscaled original goes to disk only under the first key argument, which
        // loadImage passes the URL key into. Without a size, the decoded bitmap is used unchanged.
        val scaledBitmap = sizeSpec?.let { size ->
            if (imageData.isCacheable) {
                putImage(shortKey, CachedImage(bitmap, imageData.expiresAt), true)
            }
            scaleBitmap(
                bitmap,
                size.width,
                size.height
            )
        } ?: bitmap

        // The final bitmap (scaled, or the original when there is no size) is cached in RAM and
        // disk under the second key argument. Non-cacheable data is still returned, just not
        // stored.
        if (imageData.isCacheable) {
            putImage(
                cacheKey,
                CachedImage(scaledBitmap, imageData.expiresAt)
            )
        }

        // The returned cacheKey is the second key argument, which matches the shortKey reported on
        // cache hits.
        return Result.success(
            Image(scaledBitmap, cacheKey, imageData.expiresAt)
        )
    }


    /**
     * Stores the given [cachedImage] under the specified [key] in the disk cache and,
     * unless [diskOnly] is set, in the RAM cache.
     */
    internal suspend fun putImage(
        key: String,
        cachedImage: CachedImage,
        diskOnly: Boolean = false
    ) {
        // diskOnly keeps large unscaled originals out of the entry-counted RAM cache.
        if (!diskOnly) {
            ramCache.put(key, cachedImage)
        }

        diskCache.put(key, cachedImage)
    }

    /**
     * Constructs a cache key by combining the URL and size parameters.
     * Creates a consistent key for cache lookups and storage.
     */
    internal fun buildCacheKey(
        url: String,
        sizeSpec: SizeSpec? = null
    ): String {
        // The size suffix separates entries for the same URL; for example, url "a" with 100x50
        // hashes "a|100|50", and without a size it hashes just "a".
        val sizeParamsString = sizeSpec?.let {
            "|${it.width}|${it.height}"
        }
        val vehicleImageCacheKeyString = url + (sizeParamsString ?: "")
        // Hashing gives a fixed-length hex key whatever the URL's length or characters.
        return vehicleImageCacheKeyString.sha256HexOfString()
    }

    /**
     * Creates a scaled copy of the given [bitmap] with the specified [width] and [height].
     * The [flag][Bitmap.createScaledBitmap]] parameter set to true enables bilinear filtering to maintain image quality.
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // The bitmap is stretched to exactly width by height, so the aspect ratio is not
        // preserved.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
