/*
 * Reads JSON and plain text from the application's assets or from a file, and holds one shared
 * kotlinx Json instance. Every loader catches any exception, logs it and returns null. Callers
 * therefore get null both when the asset or file can't be opened and when its content doesn't
 * parse. Both asset JSON loaders build on loadStringFromAsset.
 */
@file:JvmName("JsonExtensionKt")

package uk.co.obtenix.mybentley.util.loadables

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

/**
 * Built once at load time through configureJson below, so every user of jsonConfig shares the same
 * settings.
 */
val jsonConfig = Json(builderAction = { configureJson() } )

fun loadJsonArrayFromAsset(filename: String): JSONArray? = loadStringFromAsset(filename)
    ?.let { stringContent ->
        try {
            JSONArray(stringContent)
        } catch (ex: Exception) {
            L.logDebug(ex) { "loadJsonArrayFromAsset(): Content $stringContent is no valid json." }
            null
        }
    }

/**
 * Reads the whole file into memory and decodes the bytes as UTF-8. A missing file and malformed
 * JSON both end in null.
 */
fun File.loadJsonObjectFromFile(): JSONObject? {
    try {
        val fis = FileInputStream(this)
        val bytes = fis.use { it.readBytes() }
        val jsonString = String(bytes)
        return JSONObject(jsonString)
    } catch (e: Exception) {
        L.logDebug(e) { "loadJsonObjectFromFile(): Failed to open ${this.absolutePath} from storage." }
        return null
    }
}

fun loadJsonObjectFromAsset(filename: String): JSONObject? = loadStringFromAsset(filename)
    ?.let { stringContent ->
        try {
            JSONObject(stringContent)
        } catch (ex: Exception) {
            L.logDebug(ex) { "loadJsonObjectFromAsset(): Content $stringContent is no valid json." }
            null
        }
    }


/**
 * use closes the reader, and with it the asset stream, after the whole text is read. Any failure,
 * including a missing asset, yields null.
 */
fun loadStringFromAsset(filename: String): String? {
    return try {
        val inputStream: InputStream = ApplicationContextProvider.applicationContext.assets.open(filename)
        val bufferedReader = BufferedReader(inputStream.reader())
        bufferedReader.use { it.readText() }
    } catch (ex: Exception) {
        L.logDebug(ex) { "loadJsonStringFromAsset(): Failed to open $filename from assets." }
        null
    }
}

fun JsonBuilder.configureJson() {
    explicitNulls = false
    ignoreUnknownKeys = true
    isLenient = true
}
