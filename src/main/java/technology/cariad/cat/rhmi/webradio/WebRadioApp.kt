/*
 * Serves a web radio app bundle to the RHMI host. Routed handlers answer path requests for
 * category lists, station lists, searches and playback: each blocks on an Audials client call and
 * turns the result into a DictionaryNode response. Playback runs from play through an
 * ExoPlayer-based sink provider and the Streamer into the AudioServer. The server's listener
 * callbacks replay the current station and drop the media session on disconnect. State such as the
 * current station, the last fetched station list, the image cache and the vehicle location is
 * shared by the handlers. It is built in onAppAvailable and torn down in onAppUnavailable, so
 * handlers only work fully between those two calls.
 */
package technology.cariad.cat.rhmi.webradio

import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import io.ktor.client.engine.HttpClientEngine
import io.ktor.http.ContentType
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.audials.Audials.Client
import technology.cariad.cat.audials.models.Category
import technology.cariad.cat.audials.models.CategoryType
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audiostream.app.RhmiAudioStreamAppBundle
import technology.cariad.cat.audiostream.audio.AudioMetadata
import technology.cariad.cat.audiostream.audio.AudioServer
import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink
import technology.cariad.cat.audiostream.audio.sink.provider.ExoPlayerMediaExtractorSinkProvider
import technology.cariad.cat.audiostream.cnc.CNCServerCapability
import technology.cariad.cat.audiostream.cnc.CNCSessionCapability
import technology.cariad.cat.imagecache.HttpImageLoader
import technology.cariad.cat.imagecache.ImageClient
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.crypto.sha256HexOfString
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.app.loadImageResized
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.client.response.node.ArrayNode
import technology.cariad.cat.rhmi.client.response.node.DictionaryNode
import technology.cariad.cat.rhmi.client.routing.Handles
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmiimagecache.RhmiImageCache
import technology.cariad.cat.rhmiimagecache.RhmiImageCacheError
import technology.cariad.cat.streaming.Stream
import technology.cariad.cat.streaming.Streamer

/**
 * Subclasses supply the Audials client and the HTTP engine used for cover art. They can override
 * defaultArtistName and getDefaultStreamTitle to fill metadata when the stream reports none.
 */
abstract class WebRadioApp(
    context: Context,
    bundleUri: Uri,
    protected val audialsClient: Client,
    private val imageClientHttpClientEngine: HttpClientEngine
) : RhmiAudioStreamAppBundle<MediaExtractorSink>(context, bundleUri) {
    // region Properties
    private var hasCurrentStation: Boolean = false
    /**
     * Set to true only by a successful play and reset to false in onAppAvailable and
     * onAppUnavailable; nowPlaying reports it to the host.
     */
    private var isStreamStarted: Boolean = false
    /**
     * Station being played or restored from last mode. play, currentStation and onAppAvailable set
     * it; clearLastMode and onAppUnavailable null it; stream metadata updates mutate its
     * currentSong.
     */
    private var currentStation: WebRadioStation? = null
    /**
     * Reused by mediaSession while the audio server stays connected; onDisconnect and
     * onAppUnavailable reset it to null so a new one is generated.
     */
    private var mediaSessionId: UUID? = null
    private var audioServer: AudioServer? = null
    private var streamer: Streamer? = null
    /**
     * At most one sink provider is kept: play and onDisconnect cancel the previous one before it
     * is replaced or dropped.
     */
    private var mediaExtractorSinkProvider: ExoPlayerMediaExtractorSinkProvider? = null
    /**
     * Last list loaded by createRadioStationsResponse. The offset/length handler pages over it,
     * and a failed load resets it to null.
     */
    private var radioStations: List<WebRadioStation>? = null
    /**
     * Null when the cache directory does not exist, which makes saving, deleting and restoring
     * last mode no-ops.
     */
    private var lastModeFile: File? = null
    private var cacheDirectory: File? = null
    private var imageClient: ImageClient? = null
    private var imageCache: RhmiImageCache? = null
    /**
     * Collects the vehicle location flow; cancelled and cleared in onAppUnavailable.
     */
    private var locationJob: Job? = null
    /**
     * Last non-null vehicle position; radioStationsInVicinity answers with an error until one has
     * arrived.
     */
    private var vicinityLocation: Location? = null
    /**
     * Fallback artist for metadata and station nodes when the current song artist is null or
     * blank. It is null by default, which gives an empty string in station nodes.
     */
    protected open val defaultArtistName: String?
        get() = null
    // endregion

    // region Action Handlers
    @Handles("/imageBundle")
    @Suppress("unused")
    @Throws(RhmiAppBundle.BundleAccessFailedException::class)
    fun bundledImage(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "bundledImage(): Params = $params" }

        // All three parameters are required, and width and height must parse as Int. A missing or
        // non-numeric value returns the error image response instead of throwing. loadImageResized
        // may still throw BundleAccessFailedException, as declared on this handler.
        val path = params.getString("path") ?: return errorImageResponse()
        val width = params.getString("width")?.toIntOrNull() ?: return errorImageResponse()
        val height = params.getString("height")?.toIntOrNull() ?: return errorImageResponse()
        return loadImageResized(path, width, height)
    }

    @Handles("/categories/list")
    @Suppress("unused")
    fun categories(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "categories(): Params = $params" }

        // A missing or blank key ends the request with an error response before any network call.
        val category = params.getString("key")
            ?.takeIf { it.isNotBlank() }
            ?: run {
                writeLog(LogLevel.Error) { "categories(): 'category' (key) parameter not provided. " }
                return RHMIResponse.createErrorResponse()
            }

        // Only the exact strings "country" and "genre" map to a category type; anything else,
        // including other casing, is rejected with an error response.
        val categoryType = when (category) {
            "country" -> CategoryType.Country
            "genre" -> CategoryType.Genre
            else -> {
                logWarn("RHMIWebradio", null) { "categories(): Category '$category' is not supported. " }
                return RHMIResponse.createErrorResponse()
            }
        }

        writeLog(LogLevel.Verbose) { "categories(): Loading entries for '$categoryType'..." }

        // runBlocking without a dispatcher runs the suspend call on the handler's thread, which
        // stays blocked until the service answers.
        val result = runBlocking {
            audialsClient.categoryEntries(categoryType)
        }

        // Success builds the category list; failure is logged and converted by resultToResponse.
        return result.fold(
            onSuccess = { categories ->
                createCategoriesResponse(categories)
            },
            onFailure = { error ->
                logWarn("RHMIWebradio", error) { "categories(): Failed to load entries for '$categoryType'" }
                result.resultToResponse()
            }
        )
    }

    @Handles("/station/current")
    @Suppress("unused")
    fun currentStation(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "currentStation(): Params = $params" }

        // Without a current station the answer is noDataResponse. Otherwise the station is fetched
        // again, using stationName as its ID, so the returned node carries fresh data.
        return currentStation?.let { currentStation ->
            val result = runBlocking(Dispatchers.IO) {
                audialsClient.radioStationForId(currentStation.stationName)
            }

            // A success with a null station means the service no longer knows the ID, so
            // currentStation becomes null and the last mode file is deleted. A success with data
            // replaces currentStation and rewrites last mode. A failure keeps the old station and
            // returns an error.
            result.fold(
                onSuccess = { radioStation ->
                    val webRadioStation = radioStation?.toWebRadioStation()
                    this.currentStation = webRadioStation
                    webRadioStation?.let {
                        saveLastMode(it)
                        createStationResponse(it)
                    } ?: run {
                        logWarn("RHMIWebradio", null) {
                            "currentStation(): Station with ID = ${currentStation.stationName}" +
                                    " no longer available. -> Clear last mode and return empty response"
                        }
                        deleteLastModeFile()
                        noDataResponse()
                    }
                },
                onFailure = { error ->
                    logWarn("RHMIWebradio", error) {
                        "currentStation(): Failed to update station with ID = ${currentStation.stationName}"
                    }
                    RHMIResponse.createErrorResponse()
                }
            )
        } ?: noDataResponse()
    }

    @Handles("/mediaSession")
    @Suppress("unused")
    fun mediaSession(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "mediaSession(): Params = $params" }

        // Copied into locals so the checks below work on one consistent value of each property.
        val server = audioServer
        var sessionId = mediaSessionId
        // A new session ID is created when none exists, when there is no server, or when the CNC
        // server has lost its connection. Otherwise the host gets the same ID on every call.
        if (sessionId == null || server == null || !server.cncServer.isConnected) {
            sessionId = UUID.randomUUID()
            mediaSessionId = sessionId
        }

        // Without an audio server the host gets an error response, although a fresh ID has already
        // been stored.
        if (sessionId != null && server != null) {
            return audioControlResponse(server.controlUrl, sessionId)
        }

        return RHMIResponse.createErrorResponse()
    }

    @Handles("/nowPlaying")
    @Suppress("unused")
    fun nowPlaying(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "nowPlaying(): Params = $params" }

        // Recomputed on every call so the flag follows currentStation changes made by other
        // handlers and callbacks.
        hasCurrentStation = currentStation != null
        return nowPlayingResponse(hasCurrentStation, isStreamStarted)
    }

    @Handles("/station/play")
    @Suppress("unused")
    fun playRadioStation(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "payStation(): Params = $params" }

        // A missing or blank station ID returns an empty response, not an error.
        val stationId = params.getString("stationID")?.takeIf { it.isNotBlank() }
            ?: run {
                return emptyResponse()
            }

        val result = runBlocking(Dispatchers.IO) {
            audialsClient.radioStationForId(stationId)
        }

        // Both an unknown station (null) and a failed play give an empty response; only a started
        // stream returns the station node. play is called with fromLastMode false, so a failure
        // here never clears the stored last mode.
        return result.fold(
            onSuccess = { radioStation ->
                val webRadioStation = radioStation?.toWebRadioStation()
                    ?: return RHMIResponse.createDictionaryResponse()
                val canPlay = play(webRadioStation, false)

                writeLog(LogLevel.Debug) { "payStation(): canPlay = $canPlay" }

                if (canPlay) {
                    createStationResponse(webRadioStation)
                } else {
                    RHMIResponse.createDictionaryResponse()
                }
            },
            onFailure = { error ->
                logWarn("RHMIWebradio", error) {
                    "playRadioStation(): Failed to load station with ID = $stationId"
                }
                result.resultToResponse()
            }
        )
    }

    @Handles("/categories/liststations")
    @Suppress("unused")
    fun radioStationsForCategory(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "radioStationsForCategory(): Params = $params" }

        // Both parameters are required: key selects the category kind and value identifies the
        // entry within it.
        val key = params.getString("key")?.takeIf { it.isNotBlank() }
            ?: run {
                writeLog(LogLevel.Error) { "radioStationsForCategory(): 'category' (key) parameter not provided. " }
                return RHMIResponse.createErrorResponse()
            }
        val value = params.getString("value")?.takeIf { it.isNotBlank() }
            ?: run {
                writeLog(LogLevel.Error) {
                    "radioStationsForCategory(): 'identifier' (value) parameter not provided. "
                }
                return RHMIResponse.createErrorResponse()
            }
        val maximumListSize = getMaximumListSize(params)
        // Unsupported keys are rejected; the Category object carries both key and value to the
        // service.
        val category = when (key) {
            "country" -> Category.Country(key, value)
            "genre" -> Category.Genre(key, value)
            else -> {
                logWarn("RHMIWebradio", null) { "radioStationsForCategory(): Category '$key' is not supported. " }
                return RHMIResponse.createErrorResponse()
            }
        }

        writeLog(LogLevel.Verbose) { "radioStationsForCategory(): Loading radio stations for '$category'..." }

        val result = runBlocking {
            audialsClient.radioStationsForCategory(category)
        }

        // The fetched list is stored for later paging, and only the first maximumListSize entries
        // go into this response.
        return createRadioStationsResponse(result, maximumListSize)
    }

    @Handles("/stations/vicinity")
    @Suppress("unused")
    fun radioStationsInVicinity(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "radioStationsInVicinity(): Params = $params" }

        val maximumListSize = getMaximumListSize(params)
        // The location comes from the flow collected since onAppAvailable. Before the first
        // non-null position, or after onAppUnavailable, this handler returns an error.
        val location = vicinityLocation ?: run {
            return RHMIResponse.createErrorResponse().apply {
                logWarn("RHMIWebradio", null) { "radioStationsInVicinity(): No location available" }
            }
        }

        writeLog(LogLevel.Verbose) { "radioStationsInVicinity(): Loading nearby radio stations..." }

        // The service receives the latitude and longitude of the last stored vehicle position.
        val result = runBlocking(Dispatchers.IO) {
            audialsClient.localRadioStations(location.latitude, location.longitude)
        }

        return createRadioStationsResponse(result, maximumListSize)
    }

    @Handles("/stations/offset/%/length/%")
    @Suppress("unused")
    fun radioStationsWithOffsetAndLength(params: Bundle, offset: Int, length: Int): RHMIResponse {
        writeLog(LogLevel.Info) { "radioStationsWithOffsetAndLength(): Params = $params" }

        // offset and length come from the two % placeholders in the route. currentStation is read
        // once, so both branches report the same ID.
        val currentStation = currentStation
        // Pages over the list stored by the last successful list request. After a failure or
        // onAppUnavailable it is null, and an empty page with offset 0 is returned.
        radioStations?.let { radioStations ->
            return createStationListResponse(
                radioStations,
                offset,
                length,
                currentStation?.stationName
            )
        } ?: run {
            return createStationListResponse(
                emptyList(),
                0,
                0,
                currentStation?.stationName
            )
        }
    }

    @Handles("/stations/search")
    @Suppress("unused")
    fun searchForRadioStations(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "searchForRadioStations(): Params = $params" }

        val maximumListSize = getMaximumListSize(params)
        // Without a query parameter the answer is noDataResponse; an empty query string is still
        // sent to the service.
        val query = params.getString("query") ?: return noDataResponse()

        writeLog(LogLevel.Verbose) { "searchForRadioStations(): Searching for radio stations matching = '$query'..." }

        // The limit is passed to the service and is also applied to the response slice.
        val result = runBlocking(Dispatchers.IO) {
            audialsClient.searchForRadioStations(query, maximumListSize)
        }

        // The query is forwarded so each station node gets highlight offsets for the matched text.
        return createRadioStationsResponse(result, maximumListSize, query)
    }

    @Handles("/stations/top")
    @Suppress("unused")
    fun topStations(params: Bundle): RHMIResponse {
        writeLog(LogLevel.Info) { "topStations(): Params = $params" }

        val maximumListSize = getMaximumListSize(params)

        writeLog(LogLevel.Verbose) { "topStations(): Loading suggested radio stations..." }

        // Suggested stations are loaded without a limit; the limit only shapes the first page.
        val result = runBlocking(Dispatchers.IO) {
            audialsClient.suggestedRadioStations()
        }

        return createRadioStationsResponse(result, maximumListSize)
    }
    // endregion

    // region Overrides
    override fun createCoverArtResponse(
        identifier: String,
        width: Int,
        height: Int
    ): RHMIResponse {
        // Without an image cache, that is before onAppAvailable or after onAppUnavailable, every
        // cover request gets the error image.
        val cache = imageCache ?: return RHMIResponse.createErrorImageResponse()

        val result = runBlocking(Dispatchers.IO) {
            cache.loadImageForIdentifier(identifier, width, height)
        }

        // Success returns PNG bytes with the cache ETag, which the host can later pass to
        // isNotModified. An identifier with no registered URL yields a 404 text response; any
        // other error yields the error image.
        return result.fold(
            onSuccess = { imageResult ->
                RHMIResponse(
                    200,
                    "image/png",
                    imageResult.imageData,
                    imageResult.eTag
                )
            },
            onFailure = { error ->
                when (error) {
                    is RhmiImageCacheError.IdentifierNotFound -> {
                        logWarn("RHMIWebradio", null) {
                            "createCoverArtResponse(): Found no image url for '$identifier'" +
                                    " -> Return response with status 404"
                        }
                        RHMIResponse.createTextResponse(404)
                    }
                    else -> {
                        logWarn("RHMIWebradio", error) {
                            "createCoverArtResponse(): Failed to load image for '$identifier'" +
                                    " -> Return image error response"
                        }
                        RHMIResponse.createErrorImageResponse()
                    }
                }
            }
        )
    }

    override fun isNotModified(
        identifier: String,
        width: Int,
        height: Int,
        eTag: String
    ): Boolean {
        val cache = imageCache
        // True only if a cache exists and confirms the ETag for this identifier and size. With no
        // cache the image counts as modified and is loaded again.
        return cache?.isETagValid(eTag, identifier, width, height) == true
    }

    override fun defer() {
        super.defer()

        writeLog(LogLevel.Verbose) { "onAppAvailable()" }

        // The app's locale falls back to the device default and is set on the client before any
        // request is served.
        val locale = appInfo?.locale ?: Locale.getDefault()

        this.audialsClient.locale = locale

        // The image cache wraps this client: cacheStationImage registers URLs in it and
        // createCoverArtResponse loads from it. The HTTP loader accepts JSON content as well as
        // its default types.
        imageClient = ImageClient(
            context,
            HttpImageLoader(
                imageClientHttpClientEngine,
                HttpImageLoader.contentTypes + ContentType.Application.Json
            ),
            "RHMIWebradioCache",
            500
        ).also {
            this.imageCache = RhmiImageCache(it)
        }

        val cacheDir = File(this.context.cacheDir, "technology.cariad.cat.rhmi.webradio.Cache")

        // If the directory is missing and cannot be created, cacheDirectory stays null and no last
        // mode file is set, so last mode is neither saved nor restored.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            logWarn("RHMIWebradio", null) {
                "onAppAvailable(): Not allowed to create cache folder at ${cacheDir.absolutePath}" +
                        " -> Unable to store last mode or search history"
            }
        } else {
            this.cacheDirectory = cacheDir
        }

        // lastModeFile must be set before restoreLastMode below, otherwise the restore always
        // yields null.
        if (cacheDir.exists()) {
            this.lastModeFile = File(cacheDir, "lastMode")
        }

        // isStreamStarted stays false until a listener callback actually plays the restored
        // station.
        currentStation = restoreLastMode()
        hasCurrentStation = currentStation != null
        isStreamStarted = false

        // The audio server needs appInfo. Without it, or after an IOException, audioServer stays
        // null and every play returns false.
        mediaAppInfo?.let {
            try {
                this.audioServer = AudioServer.create(
                    this.context, it,
                    listOf(CNCServerCapability.PAUSE),
                    listOf(
                        CNCSessionCapability.SKIP_BACKWARD,
                        CNCSessionCapability.SKIP_FORWARD
                    ),
                    this.audioServerListener
                )
            } catch (e: IOException) {
                writeLog(LogLevel.Error, e) { "onAppAvailable(): IOException prevented starting audio server." }
            }
        } ?: run {
            logWarn("RHMIWebradio", null) {
                "onAppAvailable(): No info available. -> Unable to create the audio server."
            }
        }

        // A new Streamer is created on each start; onAppUnavailable shuts it down and clears it.
        this.streamer = Streamer()

        // launchIn(this) runs the collection in this object's coroutine scope, and the job is kept
        // so onAppUnavailable can cancel it. Null locations are skipped, so the last known
        // position stays in use.
        this.locationJob = RhmiManager.vehicleDataRegistry.locationFlow.onEach {
            val location = it.location
            writeLog(LogLevel.Debug) {
                "onLocationChanged(): vin = ${it.vehicle.vin}, location = $location"
            }
            if (location != null) {
                // Only latitude and longitude are copied into a new Location object.
                vicinityLocation = Location("RHMI Location").also { vicinityLocation ->
                    vicinityLocation.latitude = location.latitude
                    vicinityLocation.longitude = location.longitude
                }
            }
        }.launchIn(this)

        writeLog(LogLevel.Verbose) { "onAppAvailable(): Started." }
    }

    override fun clearDeferred() {
        super.clearDeferred()

        writeLog(LogLevel.Verbose) { "onAppUnavailable()" }

        // Resets all session state, then releases resources in order: streamer, audio server, sink
        // provider, image cache and finally its client. A later onAppAvailable therefore starts
        // fresh.
        hasCurrentStation = false
        isStreamStarted = false
        mediaSessionId = null
        currentStation = null
        radioStations = null
        streamer?.shutdown()
        streamer = null
        audioServer?.shutdown2()
        audioServer = null
        mediaExtractorSinkProvider?.cancel()
        mediaExtractorSinkProvider = null
        // The cache is cleared before the client it wraps is closed.
        imageCache?.clear()
        imageCache = null
        imageClient?.close()
        imageClient = null
        lastModeFile = null
        cacheDirectory = null
        vicinityLocation = null
        locationJob?.cancel("onAppUnavailable")
        locationJob = null

        writeLog(LogLevel.Verbose) { "onAppAvailable(): Stopped." }
    }
    // endregion

    // region Sub Methods
    // Builds a log entry for the "RHMIWebradio" tag attributed to the receiver's class and hands it to LCCLog.
    private fun Any.writeLog(level: LogLevel, throwable: Throwable? = null, message: () -> String) {
        LCCLog.log(
            LogMessage(
                "RHMIWebradio",
                level,
                message,
                throwable,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    /**
     * Called when replaying last mode fails. It removes the file, forgets the station and notifies
     * the host through sendLastModeFailedEvent.
     */
    private fun clearLastMode() {
        writeLog(LogLevel.Verbose) {
            "lastModeFailed(): Last mode failed -> Clear last mode and send last mode failed event"
        }

        deleteLastModeFile()
        currentStation = null
        hasCurrentStation = false
        sendLastModeFailed()
    }

    private fun createArtworkNode(webRadioStation: WebRadioStation): DictionaryNode {
        val cache = imageCache
        // The URL is the station's cache key plus "?", or just "?" when there is no cache. Its
        // SHA-256 is sent as a checksum so the host can detect changes.
        val artUrl = cache?.coverArtKey(webRadioStation.stationName).orEmpty() + "?"
        return DictionaryNode("artwork").apply {
            putString("URL", artUrl)
            putString("URLChecksum", artUrl.sha256HexOfString())
        }
    }

    private fun createCategoriesResponse(list: List<Category>): RHMIResponse {
        val root = DictionaryNode.createRoot()

        // categoryCount is the full list size as a string and matches the number of category
        // children added below.
        root.putString("categoryCount", list.size.toString())

        root.addChild(ArrayNode("categories", "category").apply {
            list.forEach {
                addChild(DictionaryNode("category").apply {
                    putString("categoryName", it.name)
                    putString("categoryIdentifier", it.navigationURL)
                })
            }
        })

        return RHMIResponse(200, root)
    }

    /**
     * Returns true only when a stream was submitted and playback started. With fromLastMode true,
     * a missing server or a failed stream lookup also clears last mode.
     */
    private fun play(webRadioStation: WebRadioStation, fromLastMode: Boolean): Boolean {
        val audioServer = audioServer
        val streamer = streamer
        // A missing server or streamer, or a shut-down streamer, fails before any network call.
        if (audioServer == null || streamer == null || streamer.isShutdown()) {
            writeLog(LogLevel.Error) {
                "play(): 'audioServer' is 'null' (${audioServer == null}," +
                        " 'streamer' is 'null' (${streamer == null} or 'streamer' is shut down" +
                        " (${streamer?.isShutdown() == true}) -> Unable to play station with" +
                        " ID = ${webRadioStation.stationName}"
            }
            if (fromLastMode) {
                clearLastMode()
            }
            return false
        }

        // The previous sink provider is cancelled before the new stream is fetched, so it is
        // dropped even if this play fails.
        mediaExtractorSinkProvider?.cancel()
        mediaExtractorSinkProvider = null

        // The stream lookup uses stationName as the station ID.
        val result = runBlocking(Dispatchers.IO) {
            audialsClient.radioStreamsForRadioStationId(webRadioStation.stationName)
        }

        // An HTTPS stream URL is preferred, otherwise the first URL is used, and the sink provider
        // reports stream metadata to updateStreamMetadata. Only after a successful submit are
        // currentStation, last mode and isStreamStarted updated; then the audio server starts the
        // task from the beginning with fresh metadata.
        return result.fold(
            onSuccess = { radioStream ->
                val streamUrl = radioStream.findHttpsUrl() ?: radioStream.firstStreamUrl()
                writeLog(LogLevel.Verbose) { "play(): Playing '$streamUrl'..." }
                val sinkProvider = ExoPlayerMediaExtractorSinkProvider(
                    context,
                    streamUrl,
                    -1,
                    this::updateStreamMetadata
                )
                mediaExtractorSinkProvider = sinkProvider
                val songStream = Stream(sinkProvider, sinkProvider)
                val task = try {
                    // If submit throws, the stream is closed and false is returned before any
                    // station state changes.
                    streamer.submit(songStream)
                } catch (e: Exception) {
                    writeLog(LogLevel.Error, e) {
                        "play(): Could not submit stream ($songStream) to streamer" +
                                " -> Unable to play station"
                    }
                    songStream.close()
                    return false
                }
                this.currentStation = webRadioStation
                saveLastMode(webRadioStation)
                isStreamStarted = true
                audioServer.playFromStart(task, buildAudioMetadata(webRadioStation))
                true
            },
            onFailure = { error ->
                logWarn("RHMIWebradio", error) {
                    "play(): Failed to load radio stream for ${webRadioStation.stationName}" +
                            " -> Unable to play station"
                }
                if (fromLastMode) {
                    clearLastMode()
                }
                false
            }
        )
    }

    private fun cacheStationImage(station: WebRadioStation) {
        station.streamName?.takeIf { it.isNotBlank() && it != "https://" && it != "http://" }
            ?.let { imageUrl ->
                imageCache?.putImageUrl(station.stationName, imageUrl)
            }
    }

    private fun createStationResponse(station: WebRadioStation): RHMIResponse {
        // The image URL is registered before the response goes out, so the artwork URL inside it
        // can be served.
        cacheStationImage(station)
        return RHMIResponse(
            200, DictionaryNode.createRoot().apply {
                addChild(createStationBaseNode(station).apply {
                    addChild(createArtworkNode(station))
                })
            }
        )
    }

    private fun createRadioStationsResponse(
        result: Result<List<RadioStation>>,
        maximumListSize: Int,
        query: String? = null
    ): RHMIResponse {
        // On success the list is stored for paging, every station's image URL is cached, and a
        // page starting at 0 with maximumListSize entries is built. With maximumListSize 0 the
        // page is empty while totalLength still gives the full count. On failure the stored list
        // is cleared.
        return result.fold(
            onSuccess = { radioStations ->
                val webRadioStations = radioStations.map {
                    it.toWebRadioStation()
                }
                this.radioStations = webRadioStations
                createStationListWithCacheEntries(
                    webRadioStations,
                    0,
                    maximumListSize,
                    currentStation?.stationName,
                    query
                )
            },
            onFailure = { error ->
                logWarn("RHMIWebradio", error) { "createRadioStationsListResponse(): Failed to radio stations" }
                radioStations = null
                result.resultToResponse()
            }
        )
    }

    /**
     * Returns null when there is no file, when the file is blank or unreadable, or when its JSON
     * does not decode into a WebRadioStation; only decode failures are logged.
     */
    private fun restoreLastMode(): WebRadioStation? {
        writeLog(LogLevel.Verbose) { "restoreLastMode()" }

        val lastModeValue = try {
            val file = lastModeFile?.takeIf { it.exists() } ?: return null
            file.readText().takeIf { it.isNotBlank() } ?: return null
        } catch (e: Exception) {
            return null
        }

        val lastMode = try {
            webRadioJson.decodeFromString<WebRadioStation>(lastModeValue)
        } catch (e: Exception) {
            logWarn("RHMIWebradio", e) {
                "restoreLastMode(): Failed to parse 'WebRadioStation' from $lastModeValue"
            }
            null
        }

        writeLog(LogLevel.Info) { "restoreLastMode(): Restored last mode station = $lastMode" }

        return lastMode
    }

    private fun deleteLastModeFile() {
        writeLog(LogLevel.Verbose) { "clearLastMode(): Clearing last mode" }

        // A no-op when no last mode file was set up; the result of delete is ignored.
        lastModeFile?.delete()
    }

    private fun saveLastMode(radioStation: WebRadioStation) {
        writeLog(LogLevel.Verbose) { "saveLastMode(): Saving last mode = $radioStation" }

        // Overwrites the file with the station's JSON; nothing is saved when there is no cache
        // directory.
        lastModeFile?.let { lastModeFile ->
            val jsonString = webRadioJson.encodeToString<WebRadioStation>(radioStation)
            lastModeFile.writeText(jsonString)
        }
    }

    private fun createSearchStationNode(
        webRadioStation: WebRadioStation,
        query: String? = null
    ): DictionaryNode {
        // Adds artwork to the base node. With a query, findMatchOffsets marks matches in the
        // description and in the artist names, and the subtitle highlight is empty when artist
        // names are null.
        return createStationBaseNode(webRadioStation).apply {
            addChild(createArtworkNode(webRadioStation))

            query?.let {
                val nameOffsets = findMatchOffsets(webRadioStation.stationDescription, query)
                putString("highlightName", nameOffsets)

                val subtitle = webRadioStation.artistNames?.let { artists ->
                    findMatchOffsets(artists, query)
                } ?: ""
                putString("highlightSubtitle", subtitle)
            }
        }
    }

    /**
     * Hook for subclasses: a fallback title used when the current song title is null or blank;
     * null by default.
     */
    protected open fun getDefaultStreamTitle(radioStation: RadioStation): String? {
        return null
    }

    /**
     * Called by the sink provider when stream metadata changes. Only the title is stored, as
     * currentSong; the artist parameter only appears in the log.
     */
    private fun updateStreamMetadata(title: String, artist: String?) {
        writeLog(LogLevel.Verbose) { "handleStreamMetadataChange(): title = $title, artist = $artist" }
        val station = currentStation ?: run {
            logWarn("RHMIWebradio", null) {
                "handleStreamTitleChange(): 'currentWebRadioStation' is null. -> Ignore"
            }
            return
        }

        // A repeated title is dropped, so the host only gets an event when the title really
        // changes.
        if (station.currentSong == title) {
            return
        }

        station.currentSong = title
        // The event carries metadata rebuilt from the updated station.
        audioServer?.triggerMetadataChangedEvent2(buildAudioMetadata(station)) ?: run {
            logWarn("RHMIWebradio", null) { "handleStreamTitleChange(): 'audioServer' is null. -> Ignore" }
            return
        }
    }

    private fun buildAudioMetadata(webRadioStation: WebRadioStation): AudioMetadata {
        // trackIdentifier is the station ID; title and artist fall back to the subclass hooks when
        // the song values are null or blank.
        return AudioMetadata().apply {
            stationName = webRadioStation.stationDescription
            trackIdentifier = webRadioStation.stationName
            title = webRadioStation.currentSongTitle?.takeIf { it.isNotBlank() }
                ?: getDefaultStreamTitle(webRadioStation.radioStation)
            artist = webRadioStation.currentSongArtist?.takeIf { it.isNotBlank() }
                ?: defaultArtistName
        }
    }

    private fun createStationBaseNode(station: WebRadioStation): DictionaryNode {
        val stationNameLong = station.stationDescription
        // Names longer than 10 characters are cut to 10 plus an ellipsis, so "Radio Bremen Eins"
        // (17 characters) becomes "Radio Brem…". A name of exactly 10 characters stays whole.
        val stationNamShort =
            stationNameLong.takeIf { it.length > 10 }?.let { it.substring(0, 10) + "…" } ?: stationNameLong
        return DictionaryNode("station").apply {
            putString("stationId", station.stationName)
            // Every station is reported as not a favorite.
            putBoolean("stationIsFavorite", false)
            putString("stationName", stationNameLong)
            putString("stationNameForLoadingData", stationNamShort)
            putString("stationNameForBufferUnderrun", stationNamShort)
            putString("stationSubtitle", station.artistNames ?: "")
            putString("stationCurrentSong", station.currentSong ?: "")
            putString(
                "stationCurrentSongTitle",
                station.currentSongTitle?.takeIf { it.isNotBlank() }
                    ?: getDefaultStreamTitle(station.radioStation) ?: "")
            putString("stationCurrentSongArtist",
                station.currentSongArtist?.takeIf { it.isNotBlank() }
                    ?: defaultArtistName ?: "")

            // streamName is used as the picture URL, and its SHA-256 lets the host detect a
            // change.
            val imageUrl = station.streamName.orEmpty()
            putString("stationPictureURL", imageUrl)
            putString("stationPictureURLChecksum", imageUrl.sha256HexOfString())
        }
    }

    private fun getMaximumListSize(params: Bundle): Int {
        // A missing parameter gives 0, which yields an empty first page; a non-numeric value makes
        // toInt throw NumberFormatException.
        return params.getString("maximumListSize")?.toInt() ?: 0
    }

    private fun createStationListResponse(
        webRadioStations: List<WebRadioStation>,
        offset: Int,
        length: Int,
        currentStationId: String?,
        query: String? = null
    ): RHMIResponse {
        val totalLength = webRadioStations.size
        // The start is clamped into 0..totalLength and the end to the list size. For example, 30
        // stations with offset 20 and length 15 give subList(20, 30), which is 10 entries. An
        // empty list, or an offset at or beyond the list size, gives an empty slice.
        val slice = webRadioStations.subList(max(0, min(totalLength, offset)), min(totalLength, length + offset))
        return RHMIResponse(
            200,
            DictionaryNode.createRoot().apply {
                putNumber("stationCount", slice.size)
                // startIndex echoes the requested offset, not the clamped start.
                putNumber("startIndex", offset)
                // totalLength is capped at 4999, even for longer lists.
                putNumber("totalLength", min(totalLength, 4999))
                if (currentStationId != null) {
                    // currentStationId is included only when a station is set.
                    putString("currentStationId", currentStationId)
                }

                addChild(ArrayNode("stations", "station").apply {
                    for (station in slice) {
                        addChild(createSearchStationNode(station, query))
                    }
                })
            }
        )
    }

    private fun createStationListWithCacheEntries(
        webRadioStations: List<WebRadioStation>,
        offset: Int,
        length: Int,
        currentStationId: String?,
        query: String? = null
    ): RHMIResponse {
        // Every station's image URL is registered first, so the artwork in the response can be
        // served.
        webRadioStations.forEach {
            cacheStationImage(it)
        }
        return createStationListResponse(
            webRadioStations,
            offset,
            length,
            currentStationId,
            query
        )
    }
    // endregion

    // region Callbacks
    private val audioServerListener = object : RhmiAudioStreamAppBundle.SimpleAudioSeverListener() {
        // Skipping is never allowed: the method always returns false after the base call.
        override fun isSkipPossible(steps: Int): Boolean {
            super.isSkipPossible(steps)
            return false
        }

        // Replays currentStation with fromLastMode true, so a missing server or a failed stream
        // lookup clears last mode and sends the failed event. Does nothing when there is no
        // current station.
        private fun playCurrentStationFromLastMode() {
            currentStation?.let {
                writeLog(LogLevel.Verbose) {
                    "playCurrentStationFromLastModeIfAvailable(): Last mode = ${it.stationName}"
                }
                val canPlay = play(it, true)

                writeLog(LogLevel.Debug) { "playCurrentStationFromLastModeIfAvailable(): canPlay = $canPlay" }
            }
        }

        // A playback failure starts the current station again.
        override fun onPlaybackFailed() {
            super.onPlaybackFailed()

            playCurrentStationFromLastMode()
        }

        // The restored station is played first, then completeLastModeRestore runs whether or not
        // the play succeeded.
        override fun onPlayAllowed() {
            super.onPlayAllowed()

            playCurrentStationFromLastMode()
            sendPlayAllowed()
        }

        // Clearing the session ID makes the next /mediaSession request create a new one; the sink
        // provider is cancelled and dropped.
        override fun onDisconnect(position: Int) {
            super.onDisconnect(position)

            mediaSessionId = null
            mediaExtractorSinkProvider?.cancel()
            mediaExtractorSinkProvider = null
        }

        // When the track ends, the current station is started again.
        override fun onTrackEnd() {
            super.onTrackEnd()

            playCurrentStationFromLastMode()
        }
    }
    // endregion
}
