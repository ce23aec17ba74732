/*
 * Builds the RHMI responses for the web radio feature: dictionary-node payloads for the no-data,
 * now-playing and audio-control states, plus fixed-status empty and error responses.
 * resultToResponse maps a failed Audials call to one of the latter. webRadioJson holds a shared
 * serializer configuration.
 */
package technology.cariad.cat.rhmi.webradio

import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.Result
import kotlinx.serialization.json.Json
import technology.cariad.cat.audials.Audials
import technology.cariad.cat.lccutility.crypto.sha256HexOfString
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.client.response.node.DictionaryNode

/**
 * Builds a case-insensitive pattern that allows whitespace before, between and after each
 * character of searchTerm. It returns "start;end" pairs joined by ";", where end is exclusive. For
 * example, "A b c d" searched for "abc" gives "0;6", because the trailing space is absorbed.
 */
fun findMatchOffsets(resultString: String, searchTerm: String): String {
    var regexSearchTerm = "(\\s*)"
    searchTerm.split("").forEach { regexSearchTerm += "${Pattern.quote(it)}(\\s*)" }
    var output = ""
    val p: Pattern = Pattern.compile(regexSearchTerm, Pattern.CASE_INSENSITIVE)
    val m: Matcher = p.matcher(resultString)
    var firstLoop = true
    while (m.find()) {
        if (!firstLoop) {
            output += ";"
        }
        output += "${m.start()};${m.end()}"
        firstLoop = false
    }
    return output
}

/**
 * An empty body with status 504.
 */
fun emptyResponse(): RHMIResponse = RHMIResponse.createTextResponse(504)

/**
 * Status 500 with a PNG content type and a zero-byte body.
 */
fun errorImageResponse() = RHMIResponse(500, "image/png", ByteArray(0))

fun noDataResponse(): RHMIResponse {
    val response = DictionaryNode.createRoot()
    val metadata = DictionaryNode("metadata")
    metadata.putString("pageType", "NoData")
    response.addChild(metadata)
    return RHMIResponse(200, response)
}

fun nowPlayingResponse(isNowPlaying: Boolean, isStreaming: Boolean): RHMIResponse {
    val response = DictionaryNode.createRoot()
    response.putBoolean("nowPlaying", isNowPlaying)
    response.putBoolean("isStreaming", isStreaming)
    return RHMIResponse(200, response)
}

fun audioControlResponse(controlUrl: String, sessionUUID: UUID): RHMIResponse {
    val response = DictionaryNode.createRoot()
    val metadata = DictionaryNode("audioControl")
    metadata.putString("controlURL", controlUrl)
    // The session name is the SHA-256 hex of controlUrl + "_" + the UUID, so the same URL yields a
    // distinct name for each session UUID.
    metadata.putString("sessionName", ("$controlUrl" + "_" + sessionUUID).sha256HexOfString())
    response.addChild(metadata)
    return RHMIResponse(200, response)
}

/**
 * Only Audials network errors map to the 504 empty response. Every other case goes to
 * createErrorResponse, including a successful Result, whose exception is null.
 */
fun Result<*>.resultToResponse(): RHMIResponse = when (this.exceptionOrNull()) {
    is Audials.Error.Network -> emptyResponse()
    else -> RHMIResponse.createErrorResponse()!!
}

val webRadioJson = Json { // this is the json serializer
    explicitNulls = false
}
