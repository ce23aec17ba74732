/*
 * Pairs a decoded bitmap with the instant after which it counts as expired.
 */
package technology.cariad.cat.imagecache

import android.graphics.Bitmap
import java.time.Instant

class CachedImage(
    val bitmap: Bitmap,
    val expiresAt: Instant
)
