/*
 * Maps a string id to its translated text for the UI.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

interface Translator {
    fun translate(id: String): String
}
