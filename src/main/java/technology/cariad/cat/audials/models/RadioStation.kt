/*
 * Describes a radio station for kotlinx.serialization as a required stream plus optional
 * now-playing info, and missing optional keys decode to null.
 */
package technology.cariad.cat.audials.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RadioStation(
    val stream: Stream,
    val currentlyPlaying: CurrentlyPlayingInfo? = null
) {
    @Serializable
    data class Stream(
        @SerialName("streamUID") val id: String,
        val name: String,
        val bitrate: Int,
        val logo: String? = null,
        @SerialName("genreNames") val genres: List<String>? = null
    )

    @Serializable
    data class CurrentlyPlayingInfo(
        val title: String,
        val artist: String? = null,
        val album: String? = null
    )

    /**
     * Getter-only properties have no backing field, so they are not serialized and simply read
     * through to stream.
     */
    val streamId: String
        get() = stream.id

    val streamName: String
        get() = stream.name
}
