/*
 * Keeps entries in an in-memory LruCache keyed by string and mirrors each one as a JSON file under
 * the app's cache directory, using the key as the file name. put stores the entry in memory at
 * once and posts the disk write to the executor. get answers a memory hit by posting the entry to
 * the completion handler. On a miss it posts a disk read that deserializes the file, refills
 * memory and then reports the result. All disk work, including creating the folder at
 * construction, runs through the executor, and every file name is resolved against the same
 * cacheDir.
 */
package technology.cariad.cat.geokit

import android.content.Context
import android.util.LruCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.CachedThreadPoolCompletionHandler
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction

/**
 * Cache that stores items in memory as a LRU structure but also transparently flushed to disk.
 *
 * Always returns immediately from memory regardless of disk (I/O) status.
 *
 * The [Entry] can be anything serializable to a [JSONObject]
 */
internal class DiskLruCache<Entry : Any>(
    context: Context,
    cacheName: String,
    private val defaultCompletionHandler: CompletionHandler?,
    private val cacheVersion: Int,
    itemsCount: Int,
    private val serialize: (Entry) -> JSONObject,
    private val deserialize: (JSONObject) -> Entry,
) {
    companion object {
        /**
         * Ensure the cache folder exists within the context's cache directory.
         *
         * @param cache The cache to modify.
         */
        private fun <Entry: Any> ensureCacheFolder(cache: DiskLruCache<Entry>) {
            // Creation is attempted only when the path is missing or is not a directory. If a
            // plain file already holds that path, mkdirs returns false and only a warning is
            // logged; after that, reads report null and writes log their own failures.
            if ( (!cache.cacheDir.exists() || !cache.cacheDir.isDirectory) &&
                (!cache.cacheDir.mkdirs()) ) {
                L.logWarn(moduleName) {
                    "Could not create cache folder ${cache.cacheDir.absoluteFile}"
                }
            }
        }

        /**
         * Update the last-modified time of a file that has been accessed.
         *
         * @param file The file to touch.
         */
        private fun <Entry: Any> touchFile(cache: DiskLruCache<Entry>, file: String) {
            // The key is used unchanged as the file name inside cacheDir. A missing file is left
            // alone, so touching never creates an entry on disk.
            val fileObj = File(cache.cacheDir, file)
            if (fileObj.exists()) {
                fileObj.setLastModified(System.currentTimeMillis())
            }
        }


        /**
         * Attempt to retrieve a file from disk and pass the result to a callback.
         *
         * Upon success, the result will also be placed in the memory cache
         *
         *
         * @param cache        The cache to parse the file from.
         * @param file         The file to read and parse. Must be in the [cache].
         * @param handler      The handler to post the completion handler on.
         * @param completion   The completion handler to invoke.
         */
        private fun <Entry: Any> readFile(
            cache: DiskLruCache<Entry>,
            file: String,
            handler: CompletionHandler?,
            completion: (Entry?) -> Unit
        ) {
            val fileObj = File(cache.cacheDir, file)
            // A missing file is an ordinary miss and reports null without logging anything.
            if (fileObj.exists()) synchronized(cache) {
                try {
                    val contents = FileInputStream(fileObj).use {
                        it.readBytes().toString(Charsets.UTF_8)
                    }

                    val json = JSONObject(contents)
                    val parsed = cache.deserialize(json)
                    // A successful disk read refills the memory cache before the caller is told,
                    // unless a newer entry was put meanwhile, so the next get for this key is
                    // served from memory.
                    val obj = synchronized(cache.memoryCache) {
                        cache.memoryCache[file] ?: parsed.also { cache.memoryCache.put(file, it) }
                    }

                    handler.postOnFunction {
                        completion(obj)
                    }


                    // Update last modified time
                    fileObj.setLastModified(System.currentTimeMillis())

                } catch (e: Exception) {
                    L.logWarn(moduleName, e) {
                        "Unable to read cache file ${fileObj.absoluteFile}"
                    }
                    // Any failure while reading, parsing or deserializing deletes the file. A
                    // corrupt entry is therefore reported as null once and is treated as a plain
                    // miss afterwards.
                    fileObj.delete()
                    handler.postOnFunction {
                        completion(null)
                    }
                }
            } else {
                handler.postOnFunction {
                    completion(null)
                }
            }
        }

        /**
         * Perform the task to write a Json object to a file
         *
         * @param cache           The cache to write a [value] to disk from.
         * @param toFile          The file name. This will be saved in the [cache]'s cache folder.
         * @param value           The value to serialize to JSON and save to the file.
         */
        private fun <Entry: Any> writeFile(
            cache: DiskLruCache<Entry>,
            toFile: String,
            value: Entry
        ) {
            val outFile = File(cache.cacheDir, toFile)
            try {
                // append is false, so each put overwrites the earlier file for that key rather
                // than adding to it.
                synchronized(cache) {
                    ensureCacheFolder(cache)
                    FileOutputStream(outFile, false).use {
                        val value = cache.serialize(value).toString()

                        it.write(value.toByteArray(Charsets.UTF_8))
                    }
                }
            } catch (e: Exception) {
                // Write failures are only logged. The entry is still in memory from put, so gets
                // keep succeeding until it is evicted from there.
                L.logWarn(moduleName, e) {
                    "run(): Unable to write $value to ${outFile.absoluteFile}"
                }
            }
        }
    }

    /**
     * Holds at most itemsCount entries, since android's LruCache counts each entry as size 1
     * unless sizeOf is overridden. The least recently used key is dropped first, and its file
     * stays on disk. A count of zero or less makes the LruCache constructor throw.
     */
    private val memoryCache = LruCache<String, Entry>(itemsCount)
    /**
     * cacheVersion is part of the path, so raising it makes the cache start from an empty folder
     * instead of reading files written under another version number.
     */
    private val cacheDir = File(
        context.cacheDir,
        "DiskLruCache/$cacheName/$cacheVersion"
    )

    private val executor: CompletionHandler = CachedThreadPoolCompletionHandler(
        "DiskLruCache_${cacheName}",
        fallbackCompletionHandler = defaultCompletionHandler
    )


    init {
        // Folder creation is posted rather than run inline, so constructing the cache does no file
        // I/O on the calling thread.
        executor.post {
            ensureCacheFolder(this)
        }
    }


    /**
     * Attempt to retrieve an item from the caches, favoring the memory cache. If the file is
     * not in memory, look on disk.
     *
     * @param key The unique identifier to read.
     * @param completionHandler The completion handler to post [completion] on.
     * @param completion Called with the cached entry, or with null if it is neither in memory
     *                   nor could be read from disk.
     *
     */
    fun get(
        key: String,
        completionHandler: CompletionHandler? = defaultCompletionHandler,
        completion: (Entry?) -> Unit
    ) {
        val memorable = memoryCache[key]

        // On a memory hit the completion is posted first, so the caller is not held up by the
        // update of the file's modified time that follows.
        if (memorable != null) {
            completionHandler.postOnFunction {
                completion(memorable)
            }

            // Update last-modified time of the file on disk
            executor.post {
                touchFile(this, key)
            }

        } else {
            // On a miss, the whole read runs through the executor, including calling completion
            // with null when nothing is found.
            executor.post {
                readFile(
                    this,
                    key,
                    completionHandler,
                    completion
                )
            }
        }
    }

    /**
     * Save a file [Entry] to both the in-memory cache and disk.
     *
     * @param key       The unique key of the entry to write.
     * @param value     The value to write.
     */
    fun put(key: String, value: Entry)
    {
        // Memory is updated synchronously, so a get right after put hits memory even before the
        // file has been written.
        memoryCache.put(key, value)
        executor.post {
            writeFile(
                this,
                key,
                value
            )
        }
    }

}
