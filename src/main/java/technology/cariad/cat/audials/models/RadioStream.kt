/*
 * Decodes a station's stream mirrors from JSON and picks one mirror URL from them.
 */
package technology.cariad.cat.audials.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RadioStream(
    @SerialName("streamUID") val radioStationId: String,
    val bitrate: Int,
    @SerialName("mirrors") val streamURLs: List<String>,
) {

    /**
     * Throws NoSuchElementException when the mirror list is empty.
     */
    fun firstStreamUrl(): String {
        return streamURLs.first()
    }

    /**
     * Matches "https" anywhere in the URL, not only its scheme; null if none.
     */
    fun findHttpsUrl(): String? {
        return streamURLs.firstOrNull { it.contains("https") }
    }
}
