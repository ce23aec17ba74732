/*
 * Two ExoPlayer helpers: one maps a playback-state Int to its constant's name, the other sets
 * playWhenReady only when the value changes.
 */
package technology.cariad.cat.audiostream.audio.sink

import com.google.android.exoplayer2.ExoPlayer

internal fun Int.describeState() = when(this) {
    ExoPlayer.STATE_IDLE -> "STATE_IDLE"
    ExoPlayer.STATE_BUFFERING -> "STATE_BUFFERING"
    ExoPlayer.STATE_READY -> "STATE_READY"
    ExoPlayer.STATE_ENDED -> "STATE_ENDED"
    else -> "STATE_UNKNOWN ($this)"
}

internal fun ExoPlayer.updatePlayWhenReady(playWhenReady: Boolean) {
    // Skips the setter when the value already matches.
    if (this.playWhenReady != playWhenReady) {
        this.playWhenReady = playWhenReady
    }
}
