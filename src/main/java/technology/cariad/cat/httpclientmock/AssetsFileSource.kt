/*
 * Presents a folder inside the app's assets to WireMock as a read-only file source. Child sources
 * and files are made by appending to the folder path, while writes, deletes and folder creation do
 * nothing. Listing walks the asset tree by trying to open each entry as a file and recursing into
 * it as a folder when that fails, so nested stub files are found without any index.
 */
package technology.cariad.cat.httpclientmock

import android.content.res.AssetManager
import com.github.tomakehurst.wiremock.common.BinaryFile
import com.github.tomakehurst.wiremock.common.FileSource
import com.github.tomakehurst.wiremock.common.TextFile
import technology.cariad.cat.logger.L
import java.io.IOException
import java.net.URI

internal class AssetsFileSource(
    private val assetsManager: AssetManager,
    private val wireMockAssetsFolderPath: String
) :
    FileSource {

    /**
     * Paths are only joined here; nothing is checked until a file is opened or a folder listed.
     */
    override fun child(childName: String): FileSource =
        AssetsFileSource(assetsManager, "$wireMockAssetsFolderPath/$childName")

    override fun createIfNecessary() {
        // No-op
    }

    override fun deleteFile(fileName: String) {
        // No-op
    }

    /**
     * Returns true if the path opens as an asset or can be listed as a folder, and false only when
     * both fail and the asset was never opened.
     */
    override fun exists(): Boolean {
        // Set once the path could be opened, even if closing it fails afterwards
        var opened = false
        try {
            assetsManager.open(wireMockAssetsFolderPath).use { opened = true }
        } catch (ignored: IOException) {
            try {
                assetsManager.list(wireMockAssetsFolderPath)
            } catch (exception: IOException) {
                if (!opened) {
                    L.logError(moduleName, exception) { "exists(): Unable to open $wireMockAssetsFolderPath." }
                    return false
                }
            }
        }

        return true
    }

    /**
     * Binary and text lookups return the same wrapper, so any asset can be read either way.
     */
    override fun getBinaryFileNamed(fileName: String): BinaryFile =
        AssetsBinaryTextFile(assetsManager, "$wireMockAssetsFolderPath/$fileName")

    override fun getPath(): String =
        "/android_asset/$wireMockAssetsFolderPath/"

    override fun getTextFileNamed(fileName: String): TextFile =
        AssetsBinaryTextFile(assetsManager, "$wireMockAssetsFolderPath/$fileName")

    override fun getUri(): URI? = null

    /**
     * Returns null when the folder cannot be listed; a subfolder that fails to list adds nothing
     * instead of failing the whole listing.
     */
    override fun listFilesRecursively(): List<TextFile>? {
        val items = try {
            assetsManager.list(wireMockAssetsFolderPath)
        } catch (exception: IOException) {
            L.logError(moduleName, exception) { "listFilesRecursively(): Unable to open assets path $wireMockAssetsFolderPath." }
            return null
        } ?: return null

        val files = mutableListOf<TextFile>()
        for (item in items) {
            val path = "$wireMockAssetsFolderPath/$item"
            val isFile = try {
                assetsManager.open(path).use { files += AssetsBinaryTextFile(assetsManager, path) }
                true
            } catch (ignored: IOException) {
                false
            }

            // A path that cannot be opened as a file is treated as a folder
            if (!isFile) {
                AssetsFileSource(assetsManager, path).listFilesRecursively()?.let { files.addAll(it) }
            }
        }

        return files.toList()
    }

    override fun writeBinaryFile(fileName: String, bytes: ByteArray?) {
        // No-op
    }

    override fun writeTextFile(fileName: String, textToWrite: String?) {
        // No-op
    }
}
