/*
 * Turns a combined song string into a title and an artist and logs each result at verbose level.
 * Also builds a WebRadioStation from a RadioStation with default song fields. JvmName fixes the
 * JVM class name that Java callers see for these top-level functions.
 */
@file:JvmName("WebRadioStationKt")

package technology.cariad.cat.rhmi.webradio

import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Splits a song string of the form "Artist - Title" into a pair of (title, artist).
 * With more than two parts, everything after the first part forms the title.
 */
fun Any.splitSongTitleAndArtist(currentSong: String?): Pair<String, String> {
    val pair = when {
        // Null, empty and whitespace-only input all give empty title and artist.
        currentSong.isNullOrBlank() -> Pair("", "")
        else -> {
            // The separator includes the spaces, so "AC-DC - Song" splits into two parts.
            val parts = currentSong.split(" - ")
            when (parts.size) {
                // With no separator, the whole string becomes the title and the artist is left
                // empty.
                1 -> Pair(parts[0], "")
                2 -> Pair(parts[1], parts[0])
                in Int.MIN_VALUE..2 -> Pair("", "")
                else -> Pair(parts.subList(1, parts.size).joinToString(" - "), parts[0])
            }
        }
    }
    // The log line records the input and both results, so every call is traced, including blank
    // input.
    val message = LogMessage(
        "RHMIWebradio",
        LogLevel.Verbose,
        { "splitCurrentSongInTitleAndArtist(): Current song = $currentSong -> title = ${pair.first}, artist = ${pair.second}" },
        null,
        correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
    )
    LCCLog.log(message)
    return pair
}

/**
 * The combined song starts as null, and the title and artist come from the station's
 * currentlyPlaying.
 */
fun RadioStation.toWebRadioStation() =
    WebRadioStation(
        radioStation = this
    )
