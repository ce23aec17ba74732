package uk.co.obtenix.mybentley.util.downloader.legal

import java.io.File
import java.util.Locale
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

/**
 * Resolves downloaded files kept in the app's cache directory.
 */

@Suppress("unused")
internal object LegacyFileResources {

    /**
     * This is resolved once, when the object is first used, so ApplicationContextProvider must
     * already supply a context by then.
     */
    private val downloadDirectory: File = File(
        "${ApplicationContextProvider.applicationContext.cacheDir.absolutePath}${File.separator}URLDownloads"
    )

    /**
     * Both parts are lowercased with Locale.ROOT so names don't vary with the device locale; for
     * example, "Terms" and "HTML" give terms.html.
     */
    private fun fileFor(identifier: String, fileExtension: String): File =
        File(
            downloadDirectory,
            "${identifier.lowercase(Locale.ROOT)}.${fileExtension.lowercase(Locale.ROOT)}"
        )

    fun fileResource(identifier: String, fileExtension: String = "html"): File? {

        // If folder creation fails, the isDirectory check below still catches it and returns null.
        if (!downloadDirectory.exists()) {
            try {
                downloadDirectory.mkdirs()
            } catch (e: Exception) {
                L.logError(e) { "fileResource(): cannot create folder ${downloadDirectory.absolutePath}." }
            }
        }

        // This also gives null when a plain file sits at the folder's path.
        return if (!downloadDirectory.isDirectory) {
            L.logWarn { "fileResource(): ${downloadDirectory.absolutePath} is not a directory." }
            null
        } else {
            fileFor(identifier, fileExtension)
        }
    }

    /**
     * This never creates the folder. It returns null unless the file already exists.
     */
    fun localPath(identifier: String, fileExtension: String = "html" ): String? {
        var path: String
        val file = fileFor(identifier, fileExtension)

        if (!file.exists()) {
            L.logWarn { "localPath(): file ${file.absolutePath} does not exist." }
            return null
        } else {
            path = file.absolutePath
            if (!path.startsWith("file://")) {
                path = "file://$path"
            }
            L.logVerbose { " localPath(): returning file $path " }
            return path
        }
    }

}
