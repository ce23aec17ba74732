/*
 * Adds cover-art serving to the generic bundle request routing for media apps. dispatchRequest
 * recognizes targets whose first slash-separated segment is "coverart" and works out the requested
 * size from the parameters, falling back to the now-playing cover art size from appInfo. It then
 * answers 304 when the client's eTag still matches, or asks the subclass to build the image
 * response. All other targets, and cover-art targets without an identifier, go to the superclass,
 * while onCreateAppInfo makes this bundle's info a RhmiMediaAppInfo, which mediaAppInfo returns.
 */
package technology.cariad.cat.rhmi.app.media

import android.content.Context
import android.net.Uri
import android.os.Bundle
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle

/**
 * Represents an app bundle of an RHMI media app.
 *
 * @param context Android context.
 * @param bundleUri URI pointing to a (compressed) bundle containing all files of an RHMI app.
 */
abstract class RhmiMediaAppBundle(context: Context, bundleUri: Uri) :
    RhmiAppBundle(context, bundleUri) {

    /**
     * @return Whether the cover art for [identifier] in the given size still matches [eTag].
     * It is up to [createCoverArtResponse] to load the actual data.
     */
    abstract fun isNotModified(identifier: String, width: Int, height: Int, eTag: String): Boolean

    /**
     * This method cannot decide whether the cover art has been modified, but it can create the
     * response from content.
     *
     * @return The response containing the cover art.
     */
    abstract fun createCoverArtResponse(identifier: String, width: Int, height: Int): RHMIResponse

    /**
     * Serves cover art requests and delegates all other requests to the superclass.
     */
    override fun dispatchRequest(target: String, params: Bundle, eTag: String?): RHMIResponse? {
        // Send cover art response if requested
        Regex("/").split(target).takeIf { it.first() == "coverart" }?.let {
            // The identifier is the last path segment of the final slash-separated part; for
            // example, "coverart/abc" gives "abc".
            val identifier = Uri.parse(it.last()).lastPathSegment
            if (identifier != null) {
                // A missing parameter becomes 0, meaning "use the default size", while a
                // non-numeric value throws NumberFormatException.
                val width = params.getString("width")?.toInt() ?: 0
                val height = params.getString("height")?.toInt() ?: 0
                // Each zero dimension is replaced separately: with no width, a height of "100" and
                // a 250 by 250 default, the result is 250 by 100. Without appInfo, zeros are
                // passed on unchanged.
                val (w, h) = mediaAppInfo?.nowPlayingCoverArtSize?.let { size ->
                    Pair(if (width == 0) size.width else width, if (height == 0) size.height else height)
                } ?: Pair(width, height)

                // The 304 path needs a non-empty eTag, and the same w and h are used for both the
                // check and the response so that the two agree.
                return if (eTag != null && eTag.isNotEmpty() && isNotModified(
                        identifier,
                        width = w,
                        height = h,
                        eTag
                    )
                ) {
                    LCCLog.log(
                        LogMessage(
                            "RHMIService",
                            LogLevel.Debug,
                            { "serve(): Already served cover art $identifier. -> Return 304." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    // Not-modified answer with an empty body; the client is expected to reuse its
                    // cached image.
                    RHMIResponse(304, "image/png", ByteArray(0))
                } else {
                    createCoverArtResponse(identifier, width = w, height = h)
                }
            }
        }
        // Reached for every non-cover-art target and for cover-art targets whose identifier is
        // null.
        return super.dispatchRequest(target, params, eTag)
    }

    override fun onCreateAppInfo(vehicle: Vehicle): RhmiMediaAppInfo {
        return RhmiMediaAppInfo(this, vehicle)
    }

    /**
     * The safe cast yields null when the superclass's info is missing or is not a media info.
     */
    val mediaAppInfo: RhmiMediaAppInfo?
        get() = appInfo as? RhmiMediaAppInfo
}
