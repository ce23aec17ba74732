/*
 * Wraps the list of URL objects so it can be stored as JSON and read back. serialize() and
 * fromJson() share one key, and equality compares the wrapped lists.
 */
package uk.co.obtenix.mybentley.util.downloader.legal

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A persisted list of the URL objects recorded as downloaded.
 */
class URLDownloadList(private val urlObjects: List<URLObject>) : JSONSerializable {

    companion object : JSONInstantiator<URLDownloadList> {
        /**
         * Convert a JSON object to an instance.
         */
        override fun fromJson(jsonObject: JSONObject): URLDownloadList {
           // The key must match the one in serialize(), or saved data reads back as a different
           // list.
           return URLDownloadList(jsonObject.decodeListWithInstantiator(URLObject, "URL_DOWNLOAD_LIST").toList())
        }
    }

    fun getUrlObjects(): List<URLObject> {
        return urlObjects
    }

    /**
     * List equality compares elements in order, so the same objects in a different order are not
     * equal. hashCode follows the same list and stays consistent with it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is URLDownloadList) return false

        if (urlObjects != other.urlObjects) return false

        return true
    }

    override fun hashCode(): Int {
        return urlObjects.hashCode()
    }

    override fun serialize(): JSONObject {
        return JSONObject().putCollection(urlObjects, "URL_DOWNLOAD_LIST")
    }

    override fun toString(): String {
        return "URLDownloadList(urlObjects=$urlObjects)"
    }

}
