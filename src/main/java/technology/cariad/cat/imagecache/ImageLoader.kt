/*
 * Fetches an image by URL into a Result and can be closed.
 */
package technology.cariad.cat.imagecache

import java.io.Closeable

interface ImageLoader : Closeable {

    suspend fun loadImage(imageUrl: String): Result<ImageData?>
}
