/*
 * Describes one downloadable resource by identifier, source URI, optional target file and optional
 * major and minor version, and round-trips it through a JSONObject. serialize writes each property
 * under its own key and fromJson reads the same keys back, so the two key sets must stay in step.
 */
package uk.co.obtenix.mybentley.util.downloader.legal

import android.net.Uri
import java.io.File
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optInteger
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.util.kotlin.getUri

data class URLObject(
    val identifier: String,
    val url: Uri,
    val destinationFile: File?,
    val majorVersion: Int? = null,
    val minorVersion: Int? = null,
) : JSONSerializable {

    /**
     * True only when both versions are present; one set and one null still counts as unversioned.
     */
    fun hasVersion() = minorVersion != null && majorVersion != null

    override fun serialize(): JSONObject = JSONObject()
        .putStringOmitNull(identifier, "identifier")
        .putStringOmitNull(url.toString(), "url")
        .putStringOmitNull(destinationFile?.toString(), "destinationFile")
        .putInteger(majorVersion, "majorVersion")
        .putInteger(minorVersion, "minorVersion")

    companion object : JSONInstantiator<URLObject> {
        // destinationFile is rebuilt as a File from the stored path string when one is stored, and
        // is null otherwise.
        override fun fromJson(jsonObject: JSONObject): URLObject {
            return URLObject(
                jsonObject.getStringPath("identifier"),
                jsonObject.getUri( "url"),
                if (jsonObject.has("destinationFile")) File(jsonObject.getStringPath("destinationFile")) else null,
                jsonObject.optInteger("majorVersion"),
                jsonObject.optInteger("minorVersion")
            )
        }
    }

}
