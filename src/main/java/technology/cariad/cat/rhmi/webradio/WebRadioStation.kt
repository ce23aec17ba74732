/*
 * Wraps a RadioStation together with the song it is playing, keeping a combined song string next
 * to its split title and artist. Title and artist start from the station's currentlyPlaying data
 * and change only through setCurrentSong. setCurrentSong parses the combined string with
 * splitSongTitleAndArtist. The combined string is serialized under the name "currentSong".
 */
package technology.cariad.cat.rhmi.webradio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audials.models.RadioStream

@Serializable
data class WebRadioStation (
    val radioStation: RadioStation,
    private var currentSongTitle: String? = radioStation.currentlyPlaying?.title,
    private var currentSongArtist: String? = radioStation.currentlyPlaying?.artist,
    @SerialName("currentSong")
    private var _currentSong: String? = null,
    private var radioStream: RadioStream? = null
) {
    val currentSong: String?
        get() = _currentSong

    fun setCurrentSong(value: String?) {
        // The combined string starts as null, so an early setCurrentSong(null) changes nothing and
        // the station-derived title and artist stay.
        if (_currentSong != value) {
            // "A - B" sets artist "A" and title "B", while a blank or null value sets both to
            // empty strings.
            val (title, artist) = splitSongTitleAndArtist(value)
            currentSongArtist = artist
            currentSongTitle = title
            _currentSong = value
        }
    }

    fun getCurrentSongArtist(): String? {
        return currentSongArtist
    }

    fun getCurrentSongTitle(): String? {
        return currentSongTitle
    }

    fun getStationName(): String {
        return radioStation.streamId
    }

    fun getStreamName(): String? {
        return radioStation.stream.findHttpsUrl()
    }

    fun getStationDescription(): String {
        return radioStation.streamName
    }

    fun getArtistNames(): String? {
        return radioStation.stream.firstStreamUrl()?.joinToString(", ")
    }
}
