/*
 * Exposes a single Android asset to WireMock as a text or binary file, opening the asset afresh
 * for every stream or read.
 */
package technology.cariad.cat.httpclientmock

import android.content.res.AssetManager
import com.github.tomakehurst.wiremock.common.TextFile
import technology.cariad.cat.logger.L
import java.io.IOException
import java.io.InputStream
import java.net.URI

/**
 * The superclass gets a null URI because getUri, name, getStream and the read methods all work
 * from the asset path instead.
 */
internal class AssetsBinaryTextFile(val assetManager: AssetManager, val assetFilePath: String) :
    TextFile(null as URI?) {

    override fun getStream(): InputStream =
        assetManager.open(assetFilePath)

    override fun getUri(): URI =
        URI.create("file:///android_asset/$assetFilePath")

    override fun name(): String =
        assetFilePath

    override fun readContents(): ByteArray? =
        try {
            // A failed read is logged and yields null instead of throwing.
            assetManager.open(assetFilePath).use { it.readBytes() }
        } catch (exception: IOException) {
            L.logError(moduleName, exception) { "readContents(): Unable to read $assetFilePath." }
            null
        }

    /**
     * Decodes with the platform default charset; null from a failed read passes straight through.
     */
    override fun readContentsAsString(): String? =
        readContents()?.let { String(it) }

    override fun toString(): String =
        name()
}
