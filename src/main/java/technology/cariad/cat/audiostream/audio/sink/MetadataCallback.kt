/*
 * Single-method callback that receives a stream's new title and artist.
 */
package technology.cariad.cat.audiostream.audio.sink

fun interface MetadataCallback {
    fun onMetadataChanged(title: String, artist: String)
}
