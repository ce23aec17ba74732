/*
 * Loads an image asset from an RhmiAppBundle, scales it to the requested size and returns it as a
 * PNG RHMIResponse with status 200. loadImageResized goes through loadBitmap, then
 * createScaledBitmap, then toPngResponse. Each bitmap is recycled once it has been used, so none
 * of them can be used after this path.
 */
package technology.cariad.cat.rhmi.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.IOException

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.rhmi.client.response.RHMIResponse

@Throws(RhmiAppBundle.BundleAccessFailedException::class)
internal fun Bitmap.toPngResponse(): RHMIResponse {
    try {
        // The PNG bytes are built in memory. PNG is lossless, so the quality value 70 does not
        // change the output.
        ByteArrayOutputStream().use {
            compress(
                Bitmap.CompressFormat.PNG,
                70,
                it
            )
            // The encoded bytes are already in the stream, so the receiver is recycled here and
            // must not be used again by the caller.
            recycle()

            return RHMIResponse(
                200,
                "image/png",
                it.toByteArray()
            )
        }
    } catch (e: IOException) {
        // The IOException is wrapped so callers only need to handle the bundle's own exception
        // type.
        throw RhmiAppBundle.BundleAccessFailedException(e)
    }
}

@Throws(RhmiAppBundle.BundleAccessFailedException::class)
fun RhmiAppBundle.loadBitmap(imagePath: String): Bitmap {
    // use closes the asset stream even if decoding throws.
    openAsset(imagePath).use {
        return BitmapFactory.decodeStream(it)
    }
}

@Throws(RhmiAppBundle.BundleAccessFailedException::class)
fun RhmiAppBundle.loadImageResized(imagePath: String, width: Int, height: Int): RHMIResponse {
    LCCLog.log(
        LogMessage(
            "RHMIService",
            LogLevel.Verbose,
            { "loadImageResized(): imagePath = $imagePath, width = $width, height = $height" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )

    val bitmap = loadBitmap(imagePath)
    // With filter set to false, scaling uses nearest-neighbour sampling instead of smoothing.
    val resizedBmp = Bitmap.createScaledBitmap(bitmap, width, height, false)
    // createScaledBitmap may hand back the source itself when the size does not change
    if (resizedBmp !== bitmap) {
        bitmap.recycle()
    }

    return resizedBmp.toPngResponse()
}
