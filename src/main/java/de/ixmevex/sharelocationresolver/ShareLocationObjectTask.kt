/*
 * Turns an Android share or view Intent into a list of ShareLocationObject results, choosing a
 * parser by action, MIME type, URI scheme or the host of a URL found in shared text. Most paths
 * end in AddressManager forward- or reverse-geocoding a parsed address or coordinate, and the
 * outcome reaches resultHandler as a Success list or as a Failure carrying a
 * ShareLocationErrorCode. Shortened links are expanded with a single request that does not follow
 * redirects, and when a URL holds no usable coordinate its page is fetched and scanned with
 * regular expressions. handleIntent posts the work to completionHandler, and the same executor is
 * passed to every geocoding call and shut down once the first result has been delivered. The
 * package's logger module name, ShareLocationResolver, is declared here too.
 */
package de.ixmevex.sharelocationresolver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import com.fullstory.FS
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.CachedThreadPoolCompletionHandler
import technology.cariad.cat.utility.extensions.errorFailureWithModule
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Resolves [ShareLocationObject]s from share action intents and view intents.
 * Supported sources are Google Maps, HERE, Yelp, geo URIs, vCards and plain text addresses.
 */
internal class ShareLocationObjectTask(
    private val context: Context,
    private val addressManager: AddressManager) {

    /**
     * Single executor used by handleIntent and handed to every AddressManager call;
     * deliverResultAndFinish shuts it down after the caller's handler has received the first
     * result, so it serves one resolution.
     */
    private val completionHandler = CachedThreadPoolCompletionHandler("ShareLocationResolver")

    /**
     * Entry point run on the background task: ACTION_SEND is routed by MIME type, ACTION_VIEW by
     * URI scheme and host, and any other intent fails with INTENT_INVALID.
     */
    fun resolveFromIntentInternal(
        intent: Intent,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        val data = intent.data
        val type = intent.type

        // The return after the when keeps a typed SEND intent from reaching the VIEW checks; only
        // text/plain and text/x-vcard are handled, and other types fail with INTENT_INVALID.
        if (Intent.ACTION_SEND == intent.action && type != null) {
            when (type) {
                "text/plain" -> resolveShareObjectFromPlainTextIntent(intent, resultHandler)
                "text/x-vcard" -> resolveFromVCardIntent(intent, resultHandler)
                else -> {
                    L.logWarn(moduleName) { unsupportedIntentTypeMessage(type) }
                    deliverFailure(ShareLocationErrorCode.INTENT_INVALID, resultHandler)
                }
            }
            return
        }

        if (Intent.ACTION_VIEW == intent.action && data != null) {
            // geo URIs are checked first, so they never need an http scheme or the maps host.
            if (data.scheme == "geo") {
                resolveFromGeoUri(data, resultHandler)
                return
            }
            if (!"https".equals(data.scheme, true) && !"http".equals(data.scheme, true) ||
                !"maps.google.com".equals(data.authority, true)) {
                deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
                return
            }
            resolveFromNavigationUri(data, resultHandler)
            return
        }

        L.logWarn(moduleName) { invalidIntentMessage(intent) }
        deliverFailure(ShareLocationErrorCode.INTENT_INVALID, resultHandler)
    }

    /**
     * Works from the intent's ClipData: its string form is searched for the first web URL, and the
     * text in front of that URL later becomes the title or search text. Without ClipData the
     * result is GENERIC, even when EXTRA_TEXT is set.
     */
    fun resolveShareObjectFromPlainTextIntent(
        intent: Intent,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        val clipDataString = intent.clipData?.toString()
        if (clipDataString != null) {
            val url = extractWebUrl(clipDataString)

            if (url != null) {
                resolveFromUriString(url, clipDataString, intent, resultHandler)
            } else {
                L.logWarn(moduleName) { clipDataWithoutUrlMessage(clipDataString) }
                // ClipData without a URL falls back to the extras, which need both a text and a
                // subject or title.
                resolveFromPlainTextIntent(intent, resultHandler)
            }
            return
        }

        L.logWarn(moduleName) { intentWithoutDataMessage(intent) }
        deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
    }

    /**
     * Takes EXTRA_TEXT and a title from EXTRA_SUBJECT, or from EXTRA_TITLE when no subject extra
     * exists; unless both are non-blank the result is STRING_UNPARSABLE. A URL inside the text
     * goes through resolveFromUriString, otherwise the whole text is geocoded as an address
     * labelled with the title. Without EXTRA_TEXT the result is GENERIC.
     */
    private fun resolveFromPlainTextIntent(
        intent: Intent, resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            val poiTitle = when {
                intent.hasExtra(Intent.EXTRA_SUBJECT) -> intent.getStringExtra(Intent.EXTRA_SUBJECT)
                intent.hasExtra(Intent.EXTRA_TITLE) -> intent.getStringExtra(Intent.EXTRA_TITLE)
                else -> null
            }
            val locationString = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (locationString != null && !locationString.isBlank() && poiTitle != null && !poiTitle.isBlank()) {
                val url = extractWebUrl(locationString)

                if (url != null) {
                    resolveFromUriString(url, locationString, intent, resultHandler)
                } else {
                    L.logWarn(moduleName) { locationTextWithoutUrlMessage(locationString) }
                    resolveAddress(poiTitle, locationString, resultHandler, ShareLocationType.UNKNOWN)
                }
            } else {
                L.logVerbose(moduleName) { plainTextAddressNotResolvedMessage() }
                deliverFailure(ShareLocationErrorCode.STRING_UNPARSABLE, resultHandler)
            }
        } else {
            deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
        }
    }

    /**
     * Chooses a resolver from the URL: Yelp links are parsed from the surrounding text, other
     * links are expanded once and then treated as Google Maps, as HERE, or handed back to the
     * extras-based parser. The text before the URL, unwrapped by cleanTemplateText, is the title
     * or search text passed along.
     */
    fun resolveFromUriString(
        uriString: String,
        locationString: String,
        intent: Intent,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        val parsedUrl = Uri.parse(uriString)
        // Everything before the first occurrence of the URL; for "Cafe Central" followed by a
        // newline and the URL this gives "Cafe Central" after the trim.
        val firstPartOfString = locationString.substring(0, locationString.indexOf(uriString))
        val poiTitle = cleanTemplateText(firstPartOfString.trim())
        val parsedUrlString = parsedUrl.toString()

        // The Yelp check runs on the unexpanded URL, and only the title text is passed on, not the
        // URL itself.
        if (parsedUrlString.contains("yelp")) {
            resolveFromYelpString(poiTitle, resultHandler)
            return
        }

        // Null means either no Location header or a failed request; in both cases the original
        // URL's page is loaded and scanned instead.
        val longUrl = getLongUrlFromShortOne(parsedUrl)

        if (longUrl == null) {
            resolveFromWebsite(poiTitle, parsedUrl, resultHandler)
            return
        }

        val longUrlString = longUrl.toString()

        // A Google URL is mined in this order: place CID in the path, then a coordinate after "@",
        // then the q parameter or a /search/ path, and finally the page content.
        if (longUrlString.contains("google")) {
            val encodedPath = longUrl.encodedPath
            // substringAfter returns the whole path when it has no "@", so a coordinate elsewhere
            // in the path can still match; e.g. "/maps/place/X/@52.52,13.40,17z" yields
            // "52.52,13.40,17z", from which 52.52,13.40 is parsed.
            val pathSegmentAfterAt = encodedPath?.substringAfter("@")
            val coordinate = parseCoordinateFromText(pathSegmentAfterAt ?: "")
            // The second hex number of the path is the place CID; the cid query parameter is the fallback
            val placeCid = Regex("0x\\p{XDigit}{16}:0x(\\p{XDigit}{1,16})")
                .find(encodedPath ?: "")?.groups?.get(1)?.value?.let {
                    // The captured group holds only hex digits, so base 16 parsing gives the CID,
                    // later passed on as a decimal string; e.g. "0x000000000000000a:0xff" gives
                    // 255.
                    try {
                        BigInteger(it, 16)
                    } catch (e: Exception) {
                        null
                    }
                } ?: longUrl.getQueryParameter("cid")?.toBigIntegerOrNull()

            when {
                // A CID wins over a coordinate, and the coordinate still goes along so a
                // reverse-geocoded address can be listed next to the CID object.
                placeCid != null -> resolveFromPlaceCid(
                    placeCid.toString(),
                    coordinate,
                    resultHandler
                )
                // The label is empty: the title text is not used for a coordinate-only Google
                // link.
                coordinate != null -> resolveCoordinate(coordinate,
                    "",
                    resultHandler,
                    ShareLocationType.UNKNOWN)
                else -> {
                    val q = longUrl.getQueryParameter("q")
                    // With neither q nor a "/search/" path the URL holds nothing to parse, so the
                    // page is fetched; otherwise resolveFromSearchUri reads the query.
                    if (q == null && !longUrl.toString().contains("/search/")) {
                        resolveFromWebsite(poiTitle, longUrl, resultHandler)
                    } else {
                        resolveFromSearchUri(poiTitle, longUrl, resultHandler)
                    }
                }
            }
        } else if (longUrlString.contains("share.here")) {
            // HERE links carry the coordinate and the name in their path.
            resolveFromHereUri(longUrl, resultHandler)
        } else {
            // Any other host falls back to the extras-based parser, which needs EXTRA_TEXT and a
            // title.
            L.logWarn(moduleName) { urlNotGoogleOrYelpMessage() }
            resolveFromPlainTextIntent(intent, resultHandler)
        }
    }

    /**
     * Sends one request with redirects disabled and returns its Location header as the expanded
     * URL; a response without that header, or any exception, gives null.
     */
    fun getLongUrlFromShortOne(shortUrl: Uri): Uri? {
        var connection: HttpURLConnection? = null

        return try {
            val newUrl = openHttpConnection(URL(shortUrl.toString()))
            // Kept in connection so the finally block disconnects it whether or not reading the
            // header succeeded.
            connection = newUrl

            newUrl.getHeaderField("location")?.let { Uri.parse(it) }
        } catch (e: Exception) {
            L.logError(moduleName, e) { shortUrlLocationHeaderFailedMessage(shortUrl) }
            null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Reads the coordinate and the place name from the third path segment of a HERE share link.
     */
    fun resolveFromHereUri(longUrl: Uri, resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        // split keeps an empty piece before the leading slash; e.g. "/x/52.5,13.4,Name" splits
        // into "", "x" and "52.5,13.4,Name", giving the name "Name" and the coordinate 52.5,13.4.
        val urlSegments = longUrl.path?.split("/")
        val poiName = urlSegments?.getOrNull(2)?.split(",")?.getOrNull(2)
        val coordinate = urlSegments?.getOrNull(2)?.let { parseCoordinateFromText(it) }
        // Without a coordinate the link fails with GENERIC even when a name was found.
        if (coordinate != null) {
            resolveCoordinate(coordinate, poiName, resultHandler, ShareLocationType.HERE)
        } else {
            deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
        }
    }

    /**
     * Takes the search text from the q parameter, or from the path part after "/search/" up to the
     * next slash; e.g. ".../maps/search/52.5,13.4/data" gives "52.5,13.4". A coordinate in it is
     * reverse-geocoded, other text is URL-decoded and geocoded, both as GOOGLE and labelled with
     * the first line of data.
     */
    fun resolveFromSearchUri(
        data: String?,
        longUrl: Uri,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        val foundValue = getQueryParameterValue(longUrl, "q")
            ?: longUrl.toString().indexOf("/search/")
                .takeIf { it != -1 }
                ?.let { startIndex ->
                    val startIndexWithQuery = startIndex + "/search/".length
                    longUrl.toString()
                        .indexOf("/", startIndexWithQuery)
                        .let { endIndex ->
                            longUrl.toString().substring(
                                startIndexWithQuery,
                                if (endIndex == -1) longUrl.toString().length else endIndex
                            )
                        }
                }

        // These three values feed the when below: a coordinate wins over an address string, and
        // both null means GENERIC.
        var firstLineFromText: String? = null
        var firstCoordinateFromText: Coordinate? = null
        var foundValueOrEmpty: String? = null

        // Without data there is no label and no second-line fallback.
        if (data == null) {
            if (foundValue != null) {
                firstCoordinateFromText = parseCoordinateFromText(foundValue)
                if (firstCoordinateFromText == null) {
                    foundValueOrEmpty = try {
                        // URLDecoder turns "+" into spaces and decodes %XX escapes, so
                        // "Main+St%2C+1" becomes "Main St, 1".
                        URLDecoder.decode(foundValue, Charsets.UTF_8.name())
                    } catch (e: UnsupportedEncodingException) {
                        L.logError(moduleName, e) { googleUrlDecodeFailedMessage(foundValue) }
                        null
                    }
                }
            }
        } else {
            // The regex "\n" splits on newline characters; the first line, trimmed, becomes the
            // label.
            val lines = data.split("\\n".toRegex())
            if (lines.isNotEmpty()) {
                firstLineFromText = lines[0].trim()
            }
            if (foundValue != null) {
                firstCoordinateFromText = parseCoordinateFromText(foundValue)
                if (firstCoordinateFromText == null) {
                    foundValueOrEmpty = try {
                        URLDecoder.decode(foundValue, Charsets.UTF_8.name())
                    } catch (e: UnsupportedEncodingException) {
                        L.logError(moduleName, e) { googleTextDecodeFailedMessage(foundValue) }
                        null
                    }
                }
            } else if (lines.size > 1) {
                // When the URL holds no search text, the second line of the shared text is used as
                // the address.
                foundValueOrEmpty = lines[1]
            }
        }

        when {
            firstCoordinateFromText != null -> resolveCoordinate(
                firstCoordinateFromText,
                firstLineFromText,
                resultHandler,
                ShareLocationType.GOOGLE
            )
            foundValueOrEmpty != null -> resolveAddress(
                firstLineFromText,
                foundValueOrEmpty.trim(),
                resultHandler,
                ShareLocationType.GOOGLE
            )
            else -> deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
        }
    }

    /**
     * Finds the first "lat,lng" pair in the text and returns it only if parseCoordinate accepts
     * it. Both numbers need a fractional part, the latitude has one or two integer digits and the
     * longitude up to three, and one whitespace may sit on each side of the comma: "52.52, 13.40"
     * matches, "52,13" does not. Logs and returns null when nothing matches.
     */
    fun parseCoordinateFromText(q: String): Coordinate? {
        Regex("([+\\-]?[0-9]{1,2}(\\.[0-9]+))\\s?,\\s?([+\\-]?[0-9]{1,3}(\\.[0-9]+))")
            .find(q)?.value?.let { parseCoordinate(it) }?.let { return it }

        L.logWarn(moduleName) { noCoordinateInQueryMessage(q) }
        return null
    }

    /**
     * Splits on the comma and builds a Coordinate from the two numbers; it is returned only when
     * its isValid holds. Parse errors are logged and give null, as does null input.
     */
    private fun parseCoordinate(geoCoordinatesString: String?): Coordinate? {
        var coordinate: Coordinate? = null

        if (geoCoordinatesString != null) {
            try {
                val coordinateTokens = geoCoordinatesString.split(",")
                val tempCoordinate =
                    Coordinate(coordinateTokens[0].toDouble(), coordinateTokens[1].toDouble())

                if (tempCoordinate.isValid) {
                    coordinate = tempCoordinate
                }
            } catch (ex: Exception) {
                L.logError(moduleName, ex) { invalidCoordinateStringMessage(geoCoordinatesString) }
            }
        }

        return coordinate
    }

    /**
     * Always delivers a Success whose first element carries only the CID, typed GOOGLE_PLACE_CID.
     * With a coordinate, the first reverse-geocoded address that has a coordinate is appended as a
     * GOOGLE object; a failed lookup leaves just the CID object.
     */
    fun resolveFromPlaceCid(
        cid: String?,
        coordinate: Coordinate?,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        val resultList =
            mutableListOf(ShareLocationObject(null, null, null, cid, ShareLocationType.GOOGLE_PLACE_CID))

        if (coordinate != null) {
            // Delivery happens inside the callback so the list is complete first; toList hands the
            // handler a copy of the mutable list.
            addressManager.decodeCoordinate(coordinate, 1, completionHandler) { decodeAddressResult ->
                when (decodeAddressResult) {
                    is Success -> {
                        val resolvedAddress = decodeAddressResult.result.firstOrNull { it.coordinate != null }

                        if (resolvedAddress != null) {
                            resultList.add(
                                ShareLocationObject(
                                    null,
                                    resolvedAddress.coordinate,
                                    resolvedAddress,
                                    null,
                                    ShareLocationType.GOOGLE))
                        }
                    }
                    is Failure -> {
                        // Do nothing
                    }
                }

                deliverSuccessList(resultList.toList(), resultHandler)
            }
        } else {
            deliverSuccessList(resultList.toList(), resultHandler)
        }
    }

    /**
     * The input is the text before the Yelp link: its first line becomes the title, and at most
     * the next four lines are joined with single spaces and geocoded as a YELP address.
     */
    fun resolveFromYelpString(
        yelpString: String,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        val yelpLookup = yelpString
            .split("\\n".toRegex())
            .toMutableList()

        // An empty input still splits into one empty line, so the title is then blank and nothing
        // remains to join.
        val title = yelpLookup.firstOrNull()
        if (title != null) {
            yelpLookup.removeAt(0)
        }

        // Removing from the end keeps the lower indices stable; every index from 4 up is dropped,
        // so seven remaining lines shrink to four, and with four or fewer the range is empty.
        if (yelpLookup.size > 3) {
            for (i in yelpLookup.size - 1 downTo 4) {
                yelpLookup.removeAt(i)
            }
        }

        val stringBuilder = StringBuilder()
        for (line in yelpLookup) {
            stringBuilder.append(line.trim())
            stringBuilder.append(" ")
        }

        resolveAddress(title, stringBuilder.toString().trim(), resultHandler, ShareLocationType.YELP)
    }

    /**
     * Loads the page behind uri and looks for a coordinate in it, first next to a CID-like hex
     * pair and otherwise in the first bracketed "[lat,lng]" pair. A found coordinate is
     * reverse-geocoded with the first non-blank line of data as label. An empty or failed load
     * gives GENERIC, and no usable match gives RESOLVING_LOCATION.
     */
    fun resolveFromWebsite(
        data: String,
        uri: Uri,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        val html = getContentFromLongUrlWithRedirection(uri)?.takeIf { it.isNotBlank() } ?: run {
            L.logWarn(moduleName) { websiteLoadFailedMessage(uri) }

            deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
            return
        }
        val parsedHtml = html.replace("\n", "")
        val webSpotlightCoordinatePattern =
            Pattern.compile("\\[([+\\-]?[0-9]{1,2}(\\.[0-9]+)),([+\\-]?[0-9]{1,3}(\\.[0-9]+))]")
        val webSpotlightCoordinatePatternMatcher = webSpotlightCoordinatePattern.matcher(parsedHtml)
        // Matches three opening brackets, each followed by text without "[", then a quoted "0x<16
        // hex>:0x<1 to 16 hex>" string and everything up to the next "]"; group 1 holds the second
        // hex number.
        val webSpotlightPattern = Pattern.compile(
            "\\[[^\\[]+\\[[^\\[]+\\[" + "\"0x\\p{XDigit}{16}:0x(\\p{XDigit}{1,16})\"" + "[^]]+]")
        val webSpotlightPatternMatcher = webSpotlightPattern.matcher(parsedHtml)

        // The branches are tried in order, so find() on the fallback matcher runs only when the
        // CID pattern found nothing.
        when {
            // Parse the spotlight pattern in the document to find the searched location on the google maps page
            webSpotlightPatternMatcher.find() -> {
                // Find the actual coordinate in the spotlight pattern match
                val spotlightCoordinatePattern = Pattern.compile(
                    webSpotlightPatternMatcher.group(1)
                        // Any other text in between
                        .plus("[^\\[]+\\[")
                        // Ignore first two coordinates in array
                        .plus("([^,]+,){2}")
                        // Parse third coordinate in array
                        .plus("([+\\-]?[0-9]{1,2}(\\.[0-9]+)),([+\\-]?[0-9]{1,3}(\\.[0-9]+))")
                )

                // The hex digits from group 1 have no special meaning in a regex, so the built
                // pattern looks for that exact CID text, skips to the next "[", skips two
                // comma-ended values and captures the third pair.
                val spotlightCoordinatePatternMatcher =
                    spotlightCoordinatePattern.matcher(parsedHtml)

                if (!spotlightCoordinatePatternMatcher.find()) {
                    L.logWarn(moduleName) { spotlightPatternMissingMessage(spotlightCoordinatePattern) }

                    deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
                    return
                }

                // Extract latitude and longitude and handle possible exceptions
                val latitude = spotlightCoordinatePatternMatcher.group(2)
                // Group 2 is the latitude and group 4 the longitude; groups 1, 3 and 5 are the
                // skipped values and the fractional parts.
                val longitude = spotlightCoordinatePatternMatcher.group(4)

                if (latitude != null && longitude != null) {
                    try {
                        resolveCoordinate(
                            Coordinate(latitude.toDouble(), longitude.toDouble()),
                            extractFirstLine(data),
                            resultHandler,
                            ShareLocationType.UNKNOWN)
                    } catch (exception: Exception) {
                        L.logError(moduleName, exception) { invalidCoordinatesMessage(latitude, longitude) }

                        deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
                    }
                } else {
                    L.logWarn(moduleName) { invalidSpotlightMatchMessage(latitude, longitude) }

                    deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
                }
            }
            // Fallback: the first bracketed pair anywhere on the page; the brackets are removed so
            // parseCoordinate sees "lat,lng", e.g. "[52.5,13.4]" becomes "52.5,13.4", and an
            // invalid pair gives RESOLVING_LOCATION.
            webSpotlightCoordinatePatternMatcher.find() -> {
                val webSpotlightCoordinateString =
                    webSpotlightCoordinatePatternMatcher.group(0)
                        ?.replace("[", "")
                        ?.replace("]", "")

                try {
                    parseCoordinate(webSpotlightCoordinateString)
                        ?.let { coordinate ->

                        resolveCoordinate(
                            coordinate,
                            extractFirstLine(data),
                            resultHandler,
                            ShareLocationType.UNKNOWN
                        )
                    } ?: deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)

                } catch (ex: Exception) {
                    L.logError(moduleName, ex) { spotlightStringInvalidMessage(webSpotlightCoordinateString) }

                    deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
                }
            }
            else -> {
                L.logWarn(moduleName) { coordinatePatternMissingMessage(webSpotlightCoordinatePattern) }

                deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
            }
        }
    }

    /**
     * Only the first line is looked at: it is returned trimmed, or null when blank, so "\n  Cafe"
     * gives null.
     */
    fun extractFirstLine(data: String): String? =
        data.split("\\n".toRegex())
            .firstOrNull()
            ?.let { line ->
                line.trim()
                    .takeIf { it.isNotBlank() }
            }

    /**
     * Text containing "{T:" is cut to what follows the first "{T:" and precedes the next "}", e.g.
     * "a {T:Cafe} b" gives "Cafe"; without a "}" everything after the marker is kept, and text
     * without the marker is returned unchanged.
     */
    private fun cleanTemplateText(firstPartOfString: String): String {
        return if (firstPartOfString.contains("{T:")) {
            stripClosingBrace(firstPartOfString.substringAfter("{T:"))
        } else {
            firstPartOfString
        }
    }

    private fun stripClosingBrace(parsedUrl: String) = parsedUrl.substringBefore("}")

    /**
     * Looks up key in the still-encoded query by walking its "&"-separated pairs, decoding only
     * the matched value with Uri.decode. Returns "" for a key without "=", and null when the key
     * is absent or there is no query. E.g. "q=52.1,13.2&z=5" with key "z": the first pair ends at
     * index 11, the next starts at 12 with its "=" at 13, so the value is the substring from 14 to
     * 15, "5".
     */
    private fun getQueryParameterValue(uri: Uri, key: String): String? {
        val query = uri.encodedQuery ?: return null

        val encodedName = Uri.encode(key)
        val length = query.length
        var start = 0
        do {
            val nextAmpersand = query.indexOf('&', start)
            val end = if (nextAmpersand != -1) nextAmpersand else length
            var separator = query.indexOf('=', start)
            // The "=" found may belong to a later pair or be missing; clamping it to end marks a
            // pair without a value, as for "flag" in "flag&q=1".
            if (separator > end || separator == -1) {
                separator = end
            }
            if (separator - start == encodedName.length &&
                query.regionMatches(start, encodedName, 0, encodedName.length)) {
                if (separator == end) {
                    return ""
                } else {
                    val encodedValue = query.substring(separator + 1, end)
                    return Uri.decode(encodedValue)
                }
            }
            // When no "&" remains, nextAmpersand is -1 and the loop ends after this pair.
            start = nextAmpersand + 1
        } while (nextAmpersand != -1)
        return null
    }

    /**
     * Reads the vCard named by EXTRA_STREAM through the content resolver as UTF-8 lines, then
     * geocodes every address found, using the card's name as title and VCARD as type. A read error
     * is logged and leaves the card empty, which then fails with GENERIC like a card without
     * addresses.
     */
    private fun resolveFromVCardIntent(
        intent: Intent,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            val vCardLines = arrayListOf<String>()
            intent.extras
                ?.get(Intent.EXTRA_STREAM)
                ?.let { stream -> stream as? Uri ?: Uri.parse(stream.toString()) }
                ?.let {
                    try {
                        // useLines closes the reader once all lines are collected.
                        context.contentResolver.openInputStream(it)
                            ?.let { inputStream ->
                                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                                    .useLines { lines -> lines.forEach { line -> vCardLines.add(line) } }
                            }
                    } catch (e: IOException) {
                        L.logError(moduleName, e) { vCardReadFailedMessage() }
                    }
                }

            val vCardInfo = parseVCard(vCardLines)
            val name = vCardInfo.name
            val addresses = vCardInfo.addresses

            if (addresses != null && addresses.isNotEmpty() && name != null) {
                resolveAddresses(name, addresses.filterNotNull(), resultHandler, ShareLocationType.VCARD)
            } else {
                deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
            }
        } else {
            deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
        }
    }

    /**
     * Follows Location headers by hand, then opens the final URL and reads its body as ISO-8859-1,
     * which maps every byte to one character, so decoding never fails and the ASCII coordinate and
     * hex text the callers search for survives unchanged. An IOException while reading, or any
     * other exception, is logged and gives null.
     */
    fun getContentFromLongUrlWithRedirection(longUrl: Uri): String? {
        var connection: HttpURLConnection? = null

        return try {
            var longUrlString = longUrl.toString()
            var remainingRedirects = 8
            var redirectUrl: String?

            // Follow the location headers manually, at most nine times, and load the last location found
            do {
                connection = openHttpConnection(URL(longUrlString))
                redirectUrl = connection.getHeaderField("location")
                // Each redirect connection is closed right after its header is read, since only
                // the header is used.
                connection.disconnect()

                if (redirectUrl != null) {
                    longUrlString = redirectUrl
                }
                remainingRedirects--
            } while (redirectUrl != null && remainingRedirects >= 0)

            val contentConnection = openHttpConnection(URL(longUrlString))
            connection = contentConnection
            try {
                BufferedReader(InputStreamReader(contentConnection.inputStream, "ISO-8859-1"))
                    .use { it.readText() }
            } catch (e: IOException) {
                val url = contentConnection.url
                L.logError(moduleName, e) { longUrlIoExceptionMessage(url) }
                null
            } finally {
                contentConnection.disconnect()
            }
        } catch (e: Exception) {
            L.logError(moduleName, e) { longUrlParseFailedMessage(longUrl) }
            null
        } finally {
            connection?.disconnect()
        }
    }


    /**
     * Navigation links: a daddr parameter is geocoded as it is; otherwise q is used, and a "(word
     * word)" part becomes the place title. A q starting with "loc:" is cut to the text before the
     * first "(", so "loc:52.5,13.4 (Home Base)" geocodes "52.5,13.4" titled "Home Base".
     */
    private fun resolveFromNavigationUri(
        intentData: Uri,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {

        var tempQuery = intentData.getQueryParameter("daddr")
        if (tempQuery != null) {
            resolveAddress(null, tempQuery, resultHandler, ShareLocationType.NAVIGATION)
            return
        }

        tempQuery = intentData.getQueryParameter("q")
        if (tempQuery != null) {
            // The pattern needs at least two word characters inside the parentheses and allows one
            // whitespace run between them, so "(A)" and "(A B C)" give no title.
            val placeTitle = Regex("\\(\\w+\\s*\\w+\\)").find(tempQuery)
                ?.groups
                ?.get(0)
                ?.value
                .let { title ->
                    title
                        ?.replace("(", "")
                        ?.replace(")", "")
                }
            if (tempQuery.startsWith("loc:")) {
                val lineDelimitedAddress = tempQuery.replace("loc:", "")
                    .split("(")
                val lineSplitOnZipCommaState = lineDelimitedAddress.indexOfLast { it.isNotEmpty() }
                    .takeIf { it >= 0 }
                    ?.let { lastNonEmpty ->
                        lineDelimitedAddress.take(lastNonEmpty + 1)
                    } ?: listOf()

                tempQuery = lineSplitOnZipCommaState[0].trim()
            }
            resolveAddress(placeTitle, tempQuery, resultHandler, ShareLocationType.NAVIGATION)
        } else {
            deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
        }
    }

    /**
     * Returns the trimmed text between the first "(" and the first ")", or the whole input trimmed
     * when either is missing; "52.5,13.4(Office)" gives "Office".
     */
    fun stripParentheses(queryParam: String): String {
        return (if (queryParam.contains("(") && queryParam.contains(")")) {
            queryParam.substring(queryParam.indexOf("(") + 1, queryParam.indexOf(")"))
        } else {
            queryParam
        }).trim()
    }

    /**
     * Handles geo URIs three ways: a coordinate in q is reverse-geocoded with the parenthesised
     * text as label, other q text is geocoded as an address, and without q the coordinate between
     * "geo:" and "?" is used. E.g. "geo:0,0?q=52.5,13.4(Office)" resolves 52.5,13.4 labelled
     * "Office", while "geo:52.5,13.4" resolves it without a label.
     */
    fun resolveFromGeoUri(dataUri: Uri, resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        val q = getQueryParameterValue(dataUri, "q")
        val coordinate = q
            ?.let { parseCoordinateFromText(it) }

        when {
            q != null && coordinate != null -> resolveCoordinate(coordinate,
                stripParentheses(q),
                resultHandler,
                ShareLocationType.GEO)
            q != null -> resolveAddress(null, q, resultHandler, ShareLocationType.GEO)
            else -> parseCoordinate(
                    dataUri.toString()
                        .substringAfter("geo:")
                        .substringBefore("?"))
                    ?.let { resolveCoordinate(it, null, resultHandler, ShareLocationType.GEO) }
                    ?: deliverFailure(ShareLocationErrorCode.RESOLVING_LOCATION, resultHandler)
        }
    }

    /**
     * Decodes quoted-printable text: semicolons are dropped, every "=" starts a new part, each
     * part becomes bytes, and all bytes are read as UTF-8. E.g. "M=C3=BCnchen" splits into "M",
     * "=C3" and "=BCnchen" and yields "München"; a lone trailing "=" adds nothing.
     */
    fun decodeQuotedPrintable(encodedAddress: String): String = encodedAddress
        .replace(";", "")
        .replace("=", "=/=")
        .trim()
        .split("=/")
        .flatMap { decodeQuotedPrintablePart(it) }
        .filterNotNull()
        .toByteArray()
        .toString(Charsets.UTF_8)

    /**
     * A part starting "=XX" with two hex digits gives that byte followed by the UTF-8 bytes of its
     * remaining text; toChar().toByte() keeps the low eight bits, so "=C3" gives the byte 0xC3. A
     * shorter "=" part gives nothing, and one without a hex pair is kept raw, "=" included.
     */
    private fun decodeQuotedPrintablePart(part: String) = when (part.firstOrNull()) {
        '=' -> when {
                part.length >= 3 && part.substring(0, 3).matches("=[0-9a-fA-F]{2}".toRegex()) -> mutableListOf(
                    part.substring(1, 3)
                        .toIntOrNull(16)?.toChar()?.toByte()
                ).also { it.addAll(part.substring(3).toByteArray(Charsets.UTF_8).asList()) }
                part.length >= 3 -> part.toByteArray(Charsets.UTF_8).asList()
                else -> listOf()
            }
            null -> listOf()
            else -> part.toByteArray(Charsets.UTF_8).asList()
        }

    /**
     * Takes the name from FN or N lines and addresses from every line whose key contains ADR,
     * considering only lines with exactly one ":". A later FN or N line replaces an earlier name,
     * and an N value "Family;Given" becomes "Given Family". Quoted-printable addresses are
     * decoded, others have their ";" turned into spaces, and blank addresses are skipped.
     */
    private fun parseVCard(vCardLines: List<String?>?): VCardInfo {
        var name = ""
        val addresses = arrayListOf<String>()

        if (vCardLines != null) {
            var index = 0
            for ((lineIndex, line) in vCardLines.withIndex()) {
                index = lineIndex
                if (line != null) {
                    try {
                        line
                            .split(":")
                            .takeIf { it.size == 2 }
                            ?.let { lineTokens ->
                                if (lineTokens[0].equals("FN", true)) {
                                    name = decodeQuotedPrintable(lineTokens[1])
                                } else if (lineTokens[0].equals("N", true)) {
                                    name = lineTokens[1]
                                        .split(";")
                                        .let { nameTokens ->
                                            decodeQuotedPrintable(
                                                (if (1 < nameTokens.size) nameTokens[1] else "")
                                                    .plus(" ")
                                                    .plus(if (nameTokens.size > 0) nameTokens[0] else "")
                                                    .trim())
                                        }
                                }
                                // This check runs independently of the name checks and matches
                                // keys such as "ADR;TYPE=HOME"; unlike FN and N it is
                                // case-sensitive.
                                if (lineTokens[0].contains("ADR")) {
                                    var address = lineTokens[1]
                                    if (lineTokens[0]
                                            .contains("ENCODING=QUOTED-PRINTABLE")) {
                                        // A value ending in "=" joins only the following line
                                        // before decoding.
                                        try {
                                            // A trailing "=" continues the value on the next line
                                            if (address.endsWith("=") &&
                                                index < vCardLines.size - 1) {

                                                index++
                                                address += vCardLines[index]
                                            }

                                            address = decodeQuotedPrintable(address)
                                        } catch (e: UnsupportedEncodingException) {
                                            L.logError(moduleName, e) { vCardUnsupportedEncodingMessage() }
                                        }
                                    } else {
                                        // E.g. ";;Street 1;City;;12345" becomes "Street 1 City
                                        // 12345", keeping the double space from the empty field.
                                        address = address.replace(";", " ").trim()
                                    }

                                    if (address.isNotBlank()) {
                                        addresses.add(address)
                                    }
                                }
                            }
                    } catch (e: Exception) {
                        L.logError(moduleName, e) { vCardParseErrorMessage() }
                        continue
                    }
                }
                index++
            }
        }

        return VCardInfo(name, addresses)
    }

    /**
     * Forward-geocodes the address text and delivers one object of the given type, built from the
     * first returned address that has a coordinate, with poiTitle as title. When no such address
     * exists or the lookup fails, the result is GENERIC.
     */
    fun resolveAddress(
        poiTitle: String?,
        address: String,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit,
        type: ShareLocationType) {

        addressManager.resolveAddress(address, null, 1, completionHandler) { addressResult ->
            when (addressResult) {
                is Success -> addressResult.result.firstOrNull { it.coordinate != null }
                    ?.let { address ->
                        deliverSuccess(ShareLocationObject(poiTitle,
                            address.coordinate!!,
                            address,
                            null,
                            type),
                            resultHandler)
                    }
                    ?: run {
                        L.logWarn(moduleName) { coordinateNotResolvedMessage(address) }

                        deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
                    }
                is Failure -> {
                    L.errorFailureWithModule(moduleName, addressResult) { addressResolutionErrorMessage(address) }

                    deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
                }
            }
        }
    }

    /**
     * Starts one lookup per address and collects the first coordinate-bearing address from each
     * successful one. Once every lookup has called back, a single result is delivered: GENERIC
     * when nothing resolved, otherwise the list in callback order. E.g. three addresses with one
     * failure give a two-element list after the third callback.
     */
    fun resolveAddresses(
        poiTitle: String?,
        addresses: List<String>,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit,
        type: ShareLocationType) {

        val resultList = arrayListOf<ShareLocationObject>()
        // AtomicInteger keeps the count exact even if callbacks arrive on different threads.
        val counter = AtomicInteger(0)

        for (singleAddress in addresses) {
            addressManager.resolveAddress(singleAddress, null, 1, completionHandler) { addressResult ->
                when (addressResult) {
                    is Success -> addressResult.result.firstOrNull { it.coordinate != null }
                        ?.let { address ->
                            synchronized(resultList) { resultList.add(ShareLocationObject(poiTitle,
                                address.coordinate!!,
                                address,
                                null,
                                type)) }
                        }
                        ?: L.logWarn(moduleName) { coordinateNotResolvedForAddressMessage(singleAddress) }
                    is Failure -> L.logWarn(moduleName) { addressDecodeFailedMessage(singleAddress) }
                }

                // Only the callback that brings the count up to the number of addresses delivers,
                // so the handler runs once for the whole batch.
                if (addresses.size == counter.incrementAndGet()) {
                    if (resultList.isEmpty()) {
                        deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
                    } else {
                        deliverSuccessList(resultList, resultHandler)
                    }
                }
            }
        }
    }

    /**
     * Reverse-geocodes the coordinate and delivers one object holding the original coordinate, the
     * first returned address and the label; no address or a failed lookup gives GENERIC.
     */
    fun resolveCoordinate(
        coordinate: Coordinate,
        label: String?,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit,
        type: ShareLocationType) {

        addressManager.decodeCoordinate(coordinate, 1, completionHandler) { resolveAddressResult ->
            when (resolveAddressResult) {
                is Success -> resolveAddressResult.result.firstOrNull()
                    ?.let { resolvedAddress ->
                        deliverSuccess(ShareLocationObject(
                            label,
                            coordinate,
                            resolvedAddress,
                            null,
                            type),
                            resultHandler)
                    }
                    ?: run {
                        L.logWarn(moduleName) { coordinateAddressNotResolvedMessage(coordinate) }

                        deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
                    }
                is Failure -> {
                    L.errorFailureWithModule(moduleName, resolveAddressResult) { addressResolutionGenericErrorMessage() }

                    deliverFailure(ShareLocationErrorCode.GENERIC, resultHandler)
                }
            }
        }
    }

    /**
     * Errors reach the caller only as a ShareLocationErrorCode; exceptions and geocoding failures
     * are logged, never passed on.
     */
    fun deliverFailure(
        errorCode: ShareLocationErrorCode,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        resultHandler(Failure(errorCode))
    }

    /**
     * A single object is wrapped in a one-element list, so every Success carries a list.
     */
    fun deliverSuccess(
        shareLocationObject: ShareLocationObject,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        resultHandler(Success(listOf(shareLocationObject)))
    }

    fun deliverSuccessList(
        shareLocationObjects: List<ShareLocationObject>,
        resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        resultHandler(Success(shareLocationObjects))
    }

    /**
     * Returns the first substring matched by Android's Patterns.WEB_URL, or null; later URLs in
     * the text are ignored.
     */
    fun extractWebUrl(data: String): String? {
        val matcher = Patterns.WEB_URL.matcher(data)

        if (matcher.find()) {
            return matcher.group()
        }

        return null
    }

    /**
     * Every request is opened here: automatic redirects are off so callers can read Location
     * headers themselves, connect and read timeouts are both 5000 ms, and the User-Agent header is
     * sent empty.
     */
    private fun openHttpConnection(url: URL): HttpURLConnection =
        (FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(url.openConnection())) as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = 5000
            readTimeout = connectTimeout
            setRequestProperty("User-Agent", "")
        }

    /**
     * Result of parseVCard: the card's name and its address strings in card order.
     */
    data class VCardInfo(val name: String?, val addresses: List<String?>?)

    /**
     * Holds the log message texts and the functions that run one intent on the background task.
     */
    companion object {

        private fun unsupportedIntentTypeMessage(type: String) = "resolveFromIntentInternal(): Received wrong intentType $type. -> Not supported yet."
        private fun spotlightPatternMissingMessage(webSpotlightCoordinatePattern: Pattern) = "resolveFromWebsite(): Received website content does not contain the spotlight coordinate pattern $webSpotlightCoordinatePattern."
        private fun invalidCoordinatesMessage(latitude: String, longitude: String) = "resolveFromWebsite(): The $latitude / $longitude are not valid coordinates."
        private fun plainTextAddressNotResolvedMessage() = "resolveFromPlainTextIntent(): Address could not be resolved"
        private fun invalidSpotlightMatchMessage(latitude: String?, longitude: String?) = "resolveFromWebsite(): $latitude or $longitude is null. -> Invalid spotlight match found."
        private fun urlNotGoogleOrYelpMessage() = "resolveShareObjectFromPlainTextIntent(): URL did not contain either 'google' nor 'yelp'."
        private fun spotlightStringInvalidMessage(string: String?) = "resolveFromWebsite(): $string is no valid coordinates string."
        private fun coordinatePatternMissingMessage(pattern: Pattern) = "resolveFromWebsite(): Received website content does not contain the coordinate pattern $pattern."
        private fun invalidIntentMessage(intent: Intent) = "resolveFromIntentInternal(): Received invalid intent $intent. -> Not supported yet."
        private fun locationTextWithoutUrlMessage(locationText: String) = "finishWithAddress(): Location String/Text didn't contain any url: $locationText."
        private fun websiteLoadFailedMessage(longUrl: Uri) = "resolveFromWebsite(): Website content could not be loaded from $longUrl."
        private fun coordinateNotResolvedForAddressMessage(address: String) = "finishWithCoordinate(): Coordinate could not be resolved for address $address."
        private fun coordinateNotResolvedMessage(address: String) = "finishWithCoordinate(): Coordinate could not be resolved for address $address."
        private fun addressResolutionErrorMessage(address: String) = "finishWithCoordinate(): Error while resolving address $address."
        private fun addressDecodeFailedMessage(address: String) = "decodeAddress(): Address could not be decoded $address."
        private fun clipDataWithoutUrlMessage(data: String) = "resolveShareObjectFromPlainTextIntent(): Received intent String/Text didn't contain any url: $data."
        private fun intentWithoutDataMessage(intent: Intent) = "resolveShareObjectFromPlainTextIntent(): Received intent didn't contain any data $intent."
        private fun coordinateAddressNotResolvedMessage(coordinate: Coordinate) = "finishWithCoordinate(): Address could not be resolved for coordinate = $coordinate."
        private fun addressResolutionGenericErrorMessage() = "finishWithCoordinate(): Error while resolving address."
        private fun vCardReadFailedMessage() = "resolveShareObjectFromVCardIntent(): failed to read vcard"
        private fun longUrlIoExceptionMessage(url: URL) = "getContentFromLongUrlWithRedirection(): IOException while trying to load content from $url."
        private fun longUrlParseFailedMessage(longUrl: Uri) = "getContentFromLongUrlWithRedirection(): Unable to load and parse content from $longUrl."
        private fun shortUrlLocationHeaderFailedMessage(url: Uri) = "getLongUrlFromShortOne(): Failed to open or parse the location header from $url."
        private fun vCardUnsupportedEncodingMessage() = "parseVCard(): Unsupported Encoding"
        private fun vCardParseErrorMessage() = "parseVCard(): error parsing vCard"
        private fun noCoordinateInQueryMessage(q: String) = "resolveCoordinateFromQuery(): No coordinate found in q=$q."
        private fun invalidCoordinateStringMessage(coordinateString: String) = "resolveCoordinateFromString(): $coordinateString is not a valid coordinate string."
        private fun googleUrlDecodeFailedMessage(q: String) = "resolveFromGoogleIntent(): $q could not decoded."
        private fun googleTextDecodeFailedMessage(q: String) = "resolveFromGoogleIntent(): $q could not decoded."

        /**
         * Runs resolution for one intent and wraps resultHandler so that delivering the result
         * also shuts the task down.
         */
        private fun handleIntentInBackground(
            task: ShareLocationObjectTask,
            intent: Intent,
            resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit,
        ): Unit = task.resolveFromIntentInternal(intent) { result ->
            deliverResultAndFinish(resultHandler, task, result)
        }

        /**
         * completionHandler is shut down only after the caller's handler has returned.
         */
        private fun deliverResultAndFinish(
            resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit,
            task: ShareLocationObjectTask,
            result: Result<List<ShareLocationObject>, ShareLocationErrorCode>,
        ) {
            resultHandler(result)
            task.completionHandler.shutdown(true)
        }
    }

    /**
     * Asynchronously handle a passed intent and resolve a [ShareLocationObject] from it.
     * As soon the background task was finished, the result is delivered via a passed result handler callback.
     * @param intent The intent to be parsed.
     * @param resultHandler The result is delivered as a [Result] instance via [resultHandler] callback.
     */
    fun handleIntent(intent: Intent, resultHandler: (Result<List<ShareLocationObject>, ShareLocationErrorCode>) -> Unit) {
        // Any exception from post is reported at once on the calling thread as ALREADY_SHUTDOWN;
        // otherwise the handler is called later, from the background work or a geocoding callback.
        try {
            completionHandler.post {
                handleIntentInBackground(this, intent, resultHandler)
            }
        } catch (e: Exception) {
            deliverFailure(ShareLocationErrorCode.ALREADY_SHUTDOWN, resultHandler)
        }
    }

}

val moduleName = L.ModuleName("ShareLocationResolver")
