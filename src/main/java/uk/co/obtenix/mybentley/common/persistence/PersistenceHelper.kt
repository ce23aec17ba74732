/*
 * Stores primitive values in one SharedPreferences file and JSON objects as separate files in the
 * app's files directory, each named by its key. Primitive saves use apply, and typed getters
 * return null for absent or mistyped keys. JSON writes and deletes become WorkQueue.Work items
 * tagged with the key, and restoreJSONObject forces queued work for that key before reading.
 * restoreJSONSerializable builds on the JSON restore, and logWithTime times several calls.
 */
package uk.co.obtenix.mybentley.common.persistence

import android.content.Context
import android.content.SharedPreferences
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.json.JSONSerializable

private const val STORAGE_KEY = "PersistenceHelper"

object PersistenceHelper {

    /**
     * All primitive types share this one preferences file, so keys share a single namespace;
     * saving an Int under a key that held a Boolean replaces it.
     */
    fun getStorageSharedPreferences(context: Context) = context.getSharedPreferences(STORAGE_KEY, 0)

    fun saveBoolean(context: Context, objectKey: String, objectValue: Boolean) {
        with(getStorageSharedPreferences(context).edit()) {
            putBoolean(objectKey, objectValue)
            apply()
        }
    }

    fun saveInt(context: Context, objectKey: String, objectValue: Int) {
        with(getStorageSharedPreferences(context).edit()) {
            putInt(objectKey, objectValue)
            apply()
        }
    }

    fun saveLong(context: Context, objectKey: String, objectValue: Long) {
        with(getStorageSharedPreferences(context).edit()) {
            putLong(objectKey, objectValue)
            apply()
        }
    }

    fun saveString(context: Context, objectKey: String, objectValue: String) {
        with(getStorageSharedPreferences(context).edit()) {
            putString(objectKey, objectValue)
            apply()
        }
    }

    fun remove(context: Context, objectKey: String) {
        // The timed span covers only queuing the change through apply, not the disk write.
        logWithTime("remove: removing of object $objectKey took %s ms") {
            getStorageSharedPreferences(context).edit().remove(objectKey).apply()
        }
    }

    fun getBoolean(context: Context, objectKey: String): Boolean? =
        getStorageSharedPreferences(context).getBooleanIfPresent(objectKey)

    fun getInt(context: Context, objectKey: String): Int? =
        getStorageSharedPreferences(context).getIntIfPresent(objectKey)

    fun getLong(context: Context, objectKey: String): Long? =
        getStorageSharedPreferences(context).getLongIfPresent(objectKey)

    /**
     * Unlike the other getters, absence is detected through the null default rather than contains.
     */
    fun getString(context: Context, objectKey: String): String? =
        getStorageSharedPreferences(context).getStringOrNull(objectKey)

    fun persistJSONObject(
        context: Context,
        objectKey: String,
        jsonObjectSerializationDelegate: suspend () -> JSONObject
    ) {
        // The delegate runs inside the work item, so the JSON is built when the work executes, not
        // when this method is called; any exception from it or the write is logged and swallowed,
        // and the existing target file is left untouched.
        val work = WorkQueue.Work(objectKey) {
            logWithTime("persistJSONObject: persisting of object $objectKey took %s ms") {
                try {
                    val jsonObject = jsonObjectSerializationDelegate()
                    writeBinaryDataToFile(context, objectKey, jsonObject.toString().toByteArray())
                } catch (exception: Exception) {
                    L.logWarn(exception) { "persistJSONObject: An error occurred while storing $objectKey" }
                }
            }
        }
        WorkQueue.enqueue(work)
    }

    fun restoreJSONObject(
        context: Context,
        objectKey: String
    ): JSONObject? {
        return try {
            // Pending writes for this key must finish before reading the file
            WorkQueue.forceExecutionForIdentifier(objectKey)
            val inputStream =
                openBufferedInputStream(context, objectKey) ?: return null
            inputStream.use {
                val bytes = it.readBytes()
                // Both this decode and toByteArray in persistJSONObject use Kotlin's UTF-8
                // default, so text round-trips.
                JSONObject(String(bytes))
            }
        } catch (exception: Exception) {
            L.logWarn(exception) { "restoreJSONObject: an error occurred while restoring object $objectKey" }
            return null
        }
    }

    fun removeJSONObject(
        context: Context,
        objectKey: String
    ) {
        logWithTime("removeJSONObject: removing of object $objectKey took %s ms") {
            // Deletion is queued as work tagged with the same key as writes rather than done
            // immediately.
            val work = WorkQueue.Work(objectKey) { context.deleteFile(objectKey) }
            WorkQueue.enqueue(work)
        }
    }


    private fun getStorageFile(context: Context, fileName: String): File {
        val path = context.filesDir
        // openFileInput and deleteFile resolve a bare name in this same directory, so the
        // existence check, reads and deletes target one file.
        return File("$path/$fileName")
    }

    fun openBufferedInputStream(
        context: Context,
        fileName: String
    ): InputStream? =
        if (getStorageFile(context, fileName).exists()) BufferedInputStream(context.openFileInput(fileName))
        else null

    // Writes to a temporary file first and then renames it over the target file
    private suspend fun writeBinaryDataToFile(context: Context, fileName: String, bytes: ByteArray): Boolean = withContext(Dispatchers.IO) {
        // Example: key "profile" is written to "profile_temp", then renamed to "profile".
        val fileNameTemp = "${fileName}_temp"
        val storageFile = getStorageFile(context, fileName)
        val storageFileTemp = getStorageFile(context, fileNameTemp)

        // Passing false truncates any temp file left from an earlier write.
        FileOutputStream(storageFileTemp, false).use {
            it.write(bytes)
            it.flush()
        }

        // The target is replaced only at this rename, so a reader sees either the old or the new
        // content.
        return@withContext storageFileTemp.renameTo(storageFile)
    }
}

fun PersistenceHelper.restoreJSONSerializable(
    context: Context,
    key: String,
    instantiator: (JSONObject) -> JSONSerializable
): JSONSerializable? = restoreJSONObject(context, key)?.let {
    try {
        // Only JSONException is caught here; a null restore skips the instantiator entirely.
        instantiator(it)
    } catch (exception: JSONException) {
        L.logWarn(exception) { "restoreJSONObject(): Could not instantiate JSONObject with key $key" }
        null
    }
}

// Runs the block and logs how long it took in milliseconds
private inline fun logWithTime(message: String, block: () -> Unit) {
    val startTime = System.nanoTime()
    block()
    val elapsedTime = System.nanoTime() - startTime
    // Example: 2,500,000 ns gives 2 ms, since toMillis truncates.
    val elapsedTimeMilliseconds = TimeUnit.NANOSECONDS.toMillis(elapsedTime)
    // The message needs exactly one %s placeholder, which receives the millisecond count.
    L.logDebug { String.format(message, elapsedTimeMilliseconds) }
}

/**
 * Lets the typed getters chain with ?. so their default values are never returned for a missing
 * key.
 */
private fun SharedPreferences.getPreferencesIfContains(objectKey: String): SharedPreferences? = if (this.contains(objectKey)) this else null
private fun SharedPreferences.getBooleanIfPresent(objectKey: String): Boolean? {
    return try {
        getPreferencesIfContains(objectKey)?.getBoolean(objectKey, false)
    } catch (exception: ClassCastException) {
        null
    }
}
private fun SharedPreferences.getIntIfPresent(objectKey: String): Int? {
    return try {
        getPreferencesIfContains(objectKey)?.getInt(objectKey, 0)
    } catch (exception: ClassCastException) {
        null
    }
}

private fun SharedPreferences.getLongIfPresent(objectKey: String): Long? {
    return try {
        getPreferencesIfContains(objectKey)?.getLong(objectKey, 0)
    } catch (exception: ClassCastException) {
        null
    }
}

private fun SharedPreferences.getStringOrNull(objectKey: String): String? {
    return try {
        this.getString(objectKey, null)
    } catch (exception: ClassCastException) {
        null
    }
}
