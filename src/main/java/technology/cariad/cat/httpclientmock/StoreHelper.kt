/*
 * The response templates' "store" helper: it keeps what requests wrote, so that later requests
 * read it back. Each document is named by a file of the mock's __files folder, which is its
 * starting state (rendered as a template, as a body file is). {{{store 'file.json'}}} gives the
 * document as it stands, and {{store 'file.json' version=true}} a tag that changes whenever the
 * document does (an ETag, say). The block form changes it at the JSONPath its block renders to,
 * with the values of its hash: set replaces what the path matches (the path $ is the whole
 * document, and a missing member that the path ends in is added), merge merges an object into it
 * (null members change nothing), add appends to the list it matches (in one step, so that requests
 * handled at once each keep theirs) and delete=true removes it; the block itself renders nothing.
 * forget returns every document to its file; read gives a document as it stands to code outside the
 * templates (the S-PIN matcher).
 */
package technology.cariad.cat.httpclientmock

import com.github.jknack.handlebars.Helper
import com.github.jknack.handlebars.Options
import com.github.jknack.handlebars.TagType
import com.github.tomakehurst.wiremock.common.FileSource
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.MapFunction
import com.jayway.jsonpath.PathNotFoundException
import com.jayway.jsonpath.spi.json.JacksonJsonProvider

internal class StoreHelper(private val files: FileSource) : Helper<String> {
    private val documents = mutableMapOf<String, String>()
    private val parser = JsonPath.using(Configuration.builder().jsonProvider(JacksonJsonProvider()).build())

    @Synchronized
    fun forget() = documents.clear()

    /** A document that no request has written yet is its file as it is, not rendered. */
    @Synchronized
    fun read(fileName: String): String = documents[fileName] ?: files.getTextFileNamed(fileName).readContentsAsString()

    @Synchronized
    override fun apply(fileName: String, options: Options): Any {
        val starting = { files.getTextFileNamed(fileName).readContentsAsString() }
        var document = parser.parse(documents[fileName] ?: options.handlebars.compileInline(starting()).apply(options.context))
        if (options.tagType != TagType.SECTION) {
            val json = document.jsonString()
            return if (options.hash<Any?>("version") == true) json.hashCode().toString() else json
        }
        val path = options.fn().toString().trim()
        options.hash<Any?>("set")?.let { value -> document = document.change(path) { value.asJson() } }
        options.hash<Any?>("merge")?.let { value -> document = document.change(path) { merged(it, value) } }
        options.hash<Any?>("add")?.let { value -> document = document.add(path, value.asJson()) }
        // Deleting what is not there changes nothing.
        if (options.hash<Any?>("delete") == true) runCatching { document.delete(path) }
        documents[fileName] = document.jsonString()
        return ""
    }

    /**
     * Changes what [path] matches; JsonPath itself changes nothing at the root, and a member that
     * the path ends in and that is missing is added.
     */
    private fun DocumentContext.change(path: String, change: (Any?) -> Any?): DocumentContext =
        if (path == "$") {
            parser.parse(change(json<Any?>()))
        } else try {
            map(path, MapFunction { old, _ -> change(old) })
        } catch (missing: PathNotFoundException) {
            put(path.substringBeforeLast('.'), path.substringAfterLast('.'), change(null))
        }

    /** JSON values stay as they are; any other value (a date, say) is written as its text. */
    private fun Any?.asJson(): Any? =
        if (this == null || this is Map<*, *> || this is List<*> || this is Number || this is Boolean) this else toString()

    @Suppress("UNCHECKED_CAST")
    private fun merged(old: Any?, patch: Any?): Any? =
        if (old is MutableMap<*, *> && patch is Map<*, *>) {
            patch.forEach { (key, value) ->
                if (value != null) (old as MutableMap<Any?, Any?>)[key] = merged(old[key], value)
            }
            old
        } else {
            patch.asJson()
        }
}
