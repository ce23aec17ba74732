/*
 * Builds a record that pairs a file location, an asset path and a checksum. createFromBundle
 * prefers a file on disk when filePath is given: it hashes the file's bytes with SHA-256 and keeps
 * that path as the location. If there is no filePath, or reading it fails, it falls back to the
 * bundle asset and takes the checksum from the bundle's asset hash and the location from the
 * bundle's resolved URI. Bundle access failures are logged and turned into null, so callers only
 * ever see a result or null.
 */
package technology.cariad.cat.rhmi.app

import java.io.File
import java.io.FileInputStream
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.crypto.sha256Hex

/**
 * Provides a convenient way to link an asset file with its checksum.
 */
open class RhmiFileWithChecksum
/**
 * The constructor is internal, so code outside this module gets instances only through
 * createFromBundle or the subclasses.
 */
internal constructor(val filePath: String, val assetsFilePath: String, val checksum: String) {
    companion object {
        /**
         * Create a [RhmiFileWithChecksum] from a Rhmi app bundle and some file paths.
         *
         * If a [filePath] is supplied, it will be used to read the file contents and
         * process the checksum.
         *
         * If no [filePath] is supplied or it cannot be read, then [assetsFilePath] will be used
         * to determine the checksum and the location.
         *
         * @param appBundle The Rhmi app bundle from which assets / files will be created.
         * @param filePath The path to a file which will be referenced.
         * @param assetsFilePath The path to an asset. If supplied this will be used to determine
         * the [RhmiFileWithChecksum] object that will be created.
         * @return The created [RhmiFileWithChecksum], or `null` if [assetsFilePath] is `null` or
         * could not be read from [appBundle].
         */
        fun createFromBundle(
            appBundle: RhmiAppBundle,
            filePath: String? = null,
            assetsFilePath: String?
        ): RhmiFileWithChecksum? {
            try {
                // A null assetsFilePath skips the whole block and yields null, even when filePath
                // is set.
                assetsFilePath?.let {
                    // createFromFile returns null instead of throwing, which lets the elvis
                    // operator on the next statement fall back to the bundle asset.
                    val fileChecksum = filePath?.let { path ->
                        createFromFile(
                            path,
                            assetsFilePath,
                            path
                        )
                    }
                    // The same asset path is used both as the hash key and as the URI to resolve,
                    // so in this branch filePath holds the bundle's resolved URI string rather
                    // than a path on disk.
                    return fileChecksum ?: createFromAssetFile(appBundle, it, it)
                }
            } catch (e: RhmiAppBundle.BundleAccessFailedException) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Error,
                        { "createFromBundle(): Unable to load assets file at $assetsFilePath" },
                        e,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }
            // Reached when assetsFilePath is null or when the bundle could not be accessed.
            return null
        }

        /**
         * Failures from getAssetHash or resolveUri are not caught here; they propagate to the
         * handler in createFromBundle.
         */
        @Throws(RhmiAppBundle.BundleAccessFailedException::class)
        private fun createFromAssetFile(
            appBundle: RhmiAppBundle,
            assetsFilePath: String,
            assetFile: String
        ) =
            RhmiFileWithChecksum(
                checksum = appBundle.getAssetHash(assetsFilePath),
                filePath = appBundle.resolveUri(assetFile).toString(),
                assetsFilePath = assetFile
            )

        private fun createFromFile(
            path: String,
            assetFile: String,
            filePath: String
        ): RhmiFileWithChecksum? {
            // The whole file is read into memory before hashing; any exception, such as a missing
            // or unreadable file, is logged as a warning and gives null.
            return try {
                RhmiFileWithChecksum(
                    path,
                    assetFile,
                    FileInputStream(File(path)).use { it.readBytes() }.sha256Hex()
                )
            } catch (e: Exception) {
                logWarn("RHMIService", e) { "createFromBundle(): Failed to open file at $filePath." }
                null
            }
        }
    }
}
