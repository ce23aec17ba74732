/*
 * Stores cached images as files, one per key, in a per-cache subfolder of the app cache directory,
 * using the byte layout from encodeCachedFile and decodeCachedImage. All file work runs on
 * ioDispatcher. Reads and hits set the file's modification time to now, and files that fail to
 * decode are deleted when read.
 */
package technology.cariad.cat.imagecache

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.logWarn

internal class DiskCache(
    context: Context,
    cacheName: String,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * The cacheName suffix keeps separate caches in separate folders.
     */
    private val cacheDir = File(context.cacheDir, "technology.cariad.cat.imagecache.$cacheName")

    private fun createFolder() {
        if (!cacheDir.exists() || !cacheDir.isDirectory) {
            // mkdir creates only this last level, and a failure is only logged, not thrown.
            if (!cacheDir.mkdir()) {
                logWarn("ImageCache", null) {
                    "Could not create cache folder ${cacheDir.absoluteFile}."
                }
            }
        }
    }

    suspend fun get(cacheKey: String): CachedImage? {
        return withContext(ioDispatcher) {
            val cacheFile = getCacheFile(cacheKey)

            if (!cacheFile.exists()) {
                return@withContext null
            }

            val bytes = cacheFile.readBytes()
            // decodeCachedImage returns null both for a damaged file and for one whose expiry has
            // passed, so both are deleted below.
            val cachedImage = bytes.decodeCachedImage()

            if (cachedImage == null) {
                logWarn("ImageCache", null) {
                    "get(): Failed to restore cache file for $cacheKey. -> Delete it."
                }
                cacheFile.delete()
                return@withContext null
            } else {
                // Records the hit in the file's modification time.
                cacheFile.setLastModified(System.currentTimeMillis())
                cachedImage
            }
        }
    }

    private fun getCacheFile(cacheKey: String): File {
        return File(cacheDir, cacheKey)
    }

    suspend fun put(cacheKey: String, image: CachedImage) {
        return withContext(ioDispatcher) {
            // Runs on every put, so a folder removed in the meantime is created again.
            createFolder()

            // PNG is lossless, so the quality value 100 does not change the output; byteCount only
            // sizes the buffer.
            val bytes = ByteArrayOutputStream(image.bitmap.byteCount).use { stream ->
                image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.toByteArray()
            }

            val cacheContent = encodeCachedFile(bytes, image.expiresAt)

            val cacheFile = getCacheFile(cacheKey)
            // FileOutputStream truncates the file, so any earlier entry for the key is fully
            // replaced.
            FileOutputStream(cacheFile).use { stream ->
                stream.write(cacheContent)
            }
        }
    }

    suspend fun updateHitTime(cacheKey: String) {
        return withContext(ioDispatcher) {
            val cacheFile = getCacheFile(cacheKey)
            // A missing file is left alone, and no entry is created.
            if (cacheFile.exists()) {
                cacheFile.setLastModified(System.currentTimeMillis())
            }
        }
    }
}
