/*
 * Creates an icon record for a bundle asset. The asset is first resolved and hashed via
 * RhmiFileWithChecksum.createFromBundle, then opened again from the bundle so that only its image
 * dimensions are read and stored as width and height. A failure to resolve or open the asset
 * yields null.
 */
package technology.cariad.cat.rhmi.app

import android.graphics.BitmapFactory
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Provides a convenient way to link an app [RhmiFileWithChecksum] with the [width] and
 * [height] of an icon.
 */
class RhmiIcon(file: RhmiFileWithChecksum, val width: Int, val height: Int) :
    RhmiFileWithChecksum(file.filePath, file.assetsFilePath, file.checksum) {

    companion object {

        /**
         * Create a [RhmiIcon] from an [appBundle].
         *
         * @param appBundle The Rhmi app bundle from which the icon will be derived.
         * @param iconPath The path to the icon relative to the [appBundle] from which the
         * icon will be derived.
         * @return [RhmiIcon] derived from [iconPath] loaded from [appBundle] if successful. If
         * loading from the [appBundle] failed then `null` will be returned.
         */
        fun createFromBundle(appBundle: RhmiAppBundle, iconPath: String?): RhmiIcon? {
            // Only the asset path is passed, so the icon always comes from the bundle, and a null
            // iconPath returns null here.
            val fileWithChecksum =
                RhmiFileWithChecksum.createFromBundle(appBundle, assetsFilePath = iconPath)
                    ?: return null
            return try {
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
                // allocating pixel memory; the bitmap it returns is null and is ignored.
                options.inJustDecodeBounds = true
                appBundle.openAsset(fileWithChecksum.assetsFilePath).use {
                    BitmapFactory.decodeStream(it, null, options)
                }
                // When decoding fails, BitmapFactory sets outWidth and outHeight to -1, and those
                // values are stored as they are.
                RhmiIcon(fileWithChecksum, options.outWidth, options.outHeight)
            } catch (e: RhmiAppBundle.BundleAccessFailedException) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Error,
                        { "createIconFromBundle(): Unable to load icon at $iconPath" },
                        e,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                // Only bundle access failures are caught and turned into null; other exceptions
                // propagate to the caller.
                null
            }
        }
    }
}
