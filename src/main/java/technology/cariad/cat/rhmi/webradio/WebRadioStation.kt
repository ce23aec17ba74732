/*
 * Wraps a RadioStation together with the song it is playing, keeping a combined song string next
 * to its split title and artist. Title and artist start from the station's currentlyPlaying data
 * and change only through the currentSong setter, which parses the combined string with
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
    @SerialName("currentSongTitle")
    private var _currentSongTitle: String? = radioStation.currentlyPlaying?.title,
    @SerialName("currentSongArtist")
    private var _currentSongArtist: String? = radioStation.currentlyPlaying?.artist,
    @SerialName("currentSong")
    private var _currentSong: String? = null,
    private var radioStream: RadioStream? = null
) {
    var currentSong: String?
        get() = _currentSong
        set(value) {
            // The combined string starts as null, so an early null assignment changes nothing and
            // the station-derived title and artist stay.
            if (_currentSong != value) {
                // "A - B" sets artist "A" and title "B", while a blank or null value sets both to
                // empty strings.
                val (title, artist) = splitSongTitleAndArtist(value)
                _currentSongArtist = artist
                _currentSongTitle = title
                _currentSong = value
            }
        }

    val currentSongArtist: String?
        get() = _currentSongArtist

    val currentSongTitle: String?
        get() = _currentSongTitle

    /**
     * The station's ID, under which the Audials client looks it up again.
     */
    val stationName: String
        get() = radioStation.streamId

    /**
     * The station's logo URL, used as its picture.
     */
    val streamName: String?
        get() = radioStation.stream.logo

    val stationDescription: String
        get() = radioStation.streamName

    val artistNames: String?
        get() = radioStation.stream.genres?.joinToString(", ")
}
