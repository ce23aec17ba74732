/*
 * Base class for an app bundle that answers path requests with RHMIResponse objects and follows
 * the availability of the connected vehicle. Requests first go through dispatchRequest, which
 * finds public methods annotated with Handles by reflection and turns `%` path components into
 * typed arguments. Otherwise serve falls back to buildResponse, which returns the start site or a
 * bundle asset; when jsonEnabled is set, serve hashes the body into an eTag, caches it per
 * contextId and target, and answers 304 when the client's eTag matches.
 * startCollectingVehicleAvailability must be called for the bundle to work: Available events set
 * jsonEnabled, rebuild appInfo through onCreateAppInfo and refresh enabled, sometimes after
 * startupDelay on a Timer, while Unavailable events reset that state. Info.plist is parsed during
 * construction, and every coroutine runs in a child job of RhmiManager.scopeJob, which close
 * cancels.
 */
package technology.cariad.cat.rhmi.app

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dd.plist.PropertyListParser

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.Pair
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.crypto.sha256Hex
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.client.routing.Handles
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry

/**
 * RhmiAppBundle is a base class for implementations of RHMI applications
 * providing descendants access to application resources as well as an API
 * to serve with HTTP style requests for file / data resources.
 */
abstract class RhmiAppBundle(val context: Context, val bundleUri: Uri) : CoroutineScope {

    /**
     * The currently observed app definition.
     */
    open var appInfo: RhmiAppInfo? = null
        /**
         * reloadAppInfo assigns this on every Available event and subclasses may assign it too. It
         * stays null until a vehicle first becomes available; while it is null, serve returns null
         * for every target no handler answers, and refreshAvailability leaves the app disabled.
         */
        protected set

    /**
     * This flag reports if application is enabled or disabled.
     */
    @Volatile
    var enabled = false
        @Synchronized get
        /**
         * Only a real change starts an app list rebuild, so writing the same value again, such as
         * false on every Unavailable event, launches nothing. The rebuild runs later as a
         * coroutine in this bundle's scope, and once close has cancelled the job it is not started
         * at all.
         */
        @Synchronized private set(value) {
            if (value != field) {
                field = value
                launch {
                    RhmiManager.setNeedsAppListRebuild()
                }
            }
        }

    /**
     * Whether this application is currently deferred.
     */
    private fun isDeferred(): Boolean {
        // Reads the flag directly instead of calling an open member, so it reflects only what the
        // base defer and clearDeferred stored.
        return mDeferred.get()
    }

    /**
     * Marks this application as deferred.
     */
    open fun defer() {
        // refreshAvailability calls this only while isDeferred reports false. An override that
        // skips super leaves mDeferred false, so defer would then be called again on every later
        // refresh that leaves the app enabled.
        mDeferred.set(true)
    }

    /**
     * Clears a previously set deferral.
     */
    open fun clearDeferred() {
        mDeferred.set(false)
    }

    /**
     * The job of this bundle, a child of the manager's scope job.
     */
    private val job = Job(RhmiManager.scopeJob)

    /**
     * Derived Coroutine Context containing the job of this bundle and a custom
     * coroutine exception handler, which logs the exception and rethrows it.
     */
    override val coroutineContext =
        job +
            CoroutineName("RhmiAppBundle") +
            Dispatchers.Default +
            CoroutineExceptionHandler { _, throwable ->
                logWarn(TAG, throwable) {
                    "RhmiAppBundle.handleException(): Uncaught exception occurred in coroutines"
                }
                // Rethrows after logging, so the exception is not swallowed by this handler.
                throw throwable
            }

    /**
     * Delay in milliseconds before the availability of this application is
     * checked on RHMI platforms.
     */
    open val startupDelay: Long = 0L

    /**
     * Atomic because it is set and cleared from the availability collector on Dispatchers.Default,
     * from the startup Timer thread and from whichever thread calls close.
     */
    private val mDeferred = AtomicBoolean(false)

    /**
     * Job to monitor `vehicleDataRegistry.availabilityFlow`.
     */
    private var vehicleAvailabilityJob: Job? = null

    /**
     * Holds the Timer of a delayed startup while it is pending. The task clears it after it runs,
     * and vehicleBecameUnavailable cancels and clears it.
     */
    private var startupTimer: Timer? = null

    /**
     * The pending delayed-startup task, kept so vehicleBecameUnavailable can cancel it before it
     * re-enables the app.
     */
    private var startupTask: TimerTask? = null

    /**
     * When true, responses carry an eTag and default to the `text/json` content type.
     */
    private var jsonEnabled = false

    /**
     * Storage for generated hash codes related to dynamically build responses.
     */
    private val eTagCache = LinkedHashMap<String, String>()

    /**
     * Convert resource variables as found in a composed resource using % where
     * slashes are expected and where the actual variable values are placed in the
     * actual target. Each component of the handled resource that equals `%` marks
     * a variable, e.g. `/pois/%` will return `1234` for the target `/pois/1234`.
     * When no variable is found an empty list is returned.
     *
     * @param handledResource the resource to identify variable components.
     * @param target the target resource actually asked for.
     */
    private fun extractVariables(handledResource: String, target: String): MutableList<String> {
        // split keeps empty components, so a leading slash adds an empty first entry. Callers must
        // pass the same number of components on both sides; dispatchRequest ensures this by
        // calling it only after matchesResource succeeded.
        val handledComponents = handledResource.split("/".toRegex())
        val targetComponents = target.split("/".toRegex())
        val variableComponents = LinkedList<String>()

        for (c in handledComponents.indices) {
            if (handledComponents[c] == "%") {
                // Values are taken from the target as given, not lowercased, and keep the order of
                // the `%` positions. For example, handled "pois/%/x" with target "pois/AbC/x"
                // yields ["AbC"], which becomes method argument 1.
                variableComponents.add(targetComponents[c])
            }
        }
        return variableComponents
    }

    /**
     * Public methods annotated with [Handles], keyed by their lower-cased
     * resource path without a leading slash.
     */
    val handlers: MutableMap<String, Method> by lazy {
        // Built once, on first access. javaClass.methods returns only public methods, inherited
        // ones included, so a handler in a subclass must be public to be registered.
        val handlers = LinkedHashMap<String, Method>()
        val allMethods = javaClass.methods
        val handlerMethods = ArrayList<Method>()
        for (method in allMethods) {
            if (method.isAnnotationPresent(Handles::class.java)) {
                handlerMethods.add(method)
            }
        }
        for (method in handlerMethods) {
            // The fallback maps a missing value to the key "", which only an empty target can
            // reach.
            val handler = method.getAnnotation(Handles::class.java)?.value ?: ""
            var handledResource = handler
            // Only one leading slash is removed, so "/pois/%" and "pois/%" share the key "pois/%".
            // dispatchRequest does not strip a slash from the target, so only targets given
            // without a leading slash can reach a handler.
            if (handledResource.startsWith("/")) {
                handledResource = handledResource.substring(1)
            }
            // Lowercased because dispatchRequest lowercases the target before the lookup; a `%`
            // component is not affected.
            handledResource = handledResource.lowercase()
            // Two methods that normalise to the same key keep only the later one, and
            // Class.getMethods returns methods in no fixed order.
            handlers[handledResource] = method
        }
        handlers
    }

    /**
     * This helper method will compare a handled resource with the target resource
     * matching pattern of words separated by slashes. A `%` component will always
     * match. All others need to match.
     *
     * **Example**: `/pois/%` will match `/pois/1234`, but not `/pois/1234/2` as
     * the number of components differs.
     *
     * @param handledResource the resource to check.
     * @param target the resource actually requested.
     */
    private fun matchesResource(handledResource: String, target: String): Boolean {
        // Trailing or doubled slashes count as components: "pois/1234/" splits into three parts
        // and so does not match "pois/%".
        val handledComponents = handledResource.split("/".toRegex())
        val targetComponents = target.split("/".toRegex())
        if (handledComponents.size != targetComponents.size) {
            return false
        }
        for (c in handledComponents.indices) {
            // Only the handled side acts as a wildcard. A literal `%` in the target matches only a
            // `%` or a literal `%` on the handled side.
            if ((handledComponents[c] != targetComponents[c]) && (handledComponents[c] != "%")) {
                return false
            }
        }
        return true
    }

    /**
     * Builds the response for the given target: the start site when it is
     * requested, otherwise the matching asset with its mime type. Returns null
     * when the asset cannot be served.
     *
     * @param target the target resource actually requested.
     */
    private fun buildResponse(target: String): RHMIResponse? {
        // Compared with exact case against the target as serve received it, before any asset
        // lookup.
        if (target == appInfo?.startSite?.assetsFilePath) {
            logDebug {
                "serve(): Start site requested."
            }
            return getStartSiteResponse()
        }
        return try {
            // use closes the stream. The whole asset is read into memory, and its mime type comes
            // from the target's extension.
            openAsset(target).use {
                RHMIResponse(200, getMimeType(target), it.readBytes())
            }
        } catch (e: Exception) {
            // Any failure, including the BundleAccessFailedException that openAsset throws, is
            // logged and gives null, which serve returns unchanged.
            logError(e) { "serve(): Unable to serve $target" }
            null
        }
    }

    /**
     * Find a matching handler method from the supplied `target`. When no match
     * can be found, null is returned. When a match is found, on the other hand
     * all `%` variables are matched by type casting strings to primitive types
     * provided by the target method.
     *
     * @param target The target to match.
     * @param params The parameters object of this request.
     * @param eTag An optional eTag header value to be passed in the parameters to the handler.
     */
    open fun dispatchRequest(target: String, params: Bundle, eTag: String?): RHMIResponse? {
        // The lowercased form is used only to look up and match handlers; extractVariables still
        // reads values from the original target.
        val resource = target.lowercase()
        // Written even when eTag is null, replacing any "eTag" entry the caller put into params.
        // Handlers read the client's eTag from this key.
        params.putString("eTag", eTag)
        val toCall: Pair<Method, Array<Any>>? =
            if (handlers.containsKey(resource)) {
                // An exact match is invoked with params as its only argument, so such a method
                // must take exactly one Bundle parameter; otherwise invoke fails and the failure
                // is caught below.
                handlers[resource]!! to arrayOf(params)
            } else {
                // handlers is a LinkedHashMap, so when several patterns match the target, the one
                // registered first wins.
                handlers.keys.firstOrNull {
                    matchesResource(it, resource)
                }?.let { handlerResource ->
                    // Invoke this handler
                    val handler = handlers[handlerResource]!!
                    val methodParameters = handler.parameterTypes
                    val variableComponents = extractVariables(handlerResource, target)
                    // Array<Any> needs non-null initial values. The "" placeholders are all
                    // overwritten: slot 0 by params and slots 1..n by the converted variables.
                    val castParameters = Array<Any>(variableComponents.size + 1) {
                        ""
                    }

                    castParameters[0] = params

                    // Test for any possible method matching issue
                    if (methodParameters.size != variableComponents.size + 1) {
                        // Thrown outside the try around invoke, so it reaches the caller of serve
                        // instead of being logged.
                        throw IllegalArgumentException(
                            "Number of method parameters of method $handler does not match " +
                                "the number of variable URL components extracted from target $target " +
                                "using resource handler $handlerResource}"
                        )
                    }

                    // Start matching string values to primitive values
                    variableComponents.forEachIndexed { index, value ->
                        castParameters[index + 1] = when (methodParameters[index + 1]) {
                            // Conversions run on the original target text. A non-numeric value
                            // throws NumberFormatException, which like the type check below also
                            // leaves dispatchRequest unlogged. For example, "pois/%" with a method
                            // (Bundle, Int) and target "pois/42" gives [params, 42].
                            Int::class.javaPrimitiveType -> value.toInt()
                            Long::class.javaPrimitiveType -> value.toLong()
                            Double::class.javaPrimitiveType -> value.toDouble()
                            Float::class.javaPrimitiveType -> value.toFloat()
                            String::class.java -> value
                            // toBoolean gives true only for "true" in any case, and false for
                            // every other value.
                            Boolean::class.javaPrimitiveType -> value.toBoolean()
                            else -> throw IllegalStateException(
                                "Couldn't match type to $value. Should be ${methodParameters[index + 1].name}"
                            )
                        }
                    }
                    handler to castParameters
                }
            }
        var response: RHMIResponse? = null
        toCall?.let {
            try {
                val method = toCall.first
                val body = toCall.second
                // Only primitive Int, Long, Double, Float, Boolean and String parameters are
                // accepted above. A nullable Kotlin Int compiles to a boxed Integer and reaches
                // the else branch instead.
                val result = method.invoke(this, *body)
                if (result is RHMIResponse) {
                    // A handler returning anything else, including Unit or null, yields null, and
                    // serve then falls back to the start site or an asset.
                    response = result
                }
            } catch (e: Exception) {
                // An exception thrown inside the handler arrives here wrapped by reflection, is
                // logged, and also leads to the asset fallback.
                logError(e) { "serve(): Invoking method ${toCall.first} failed." }
            }
        }
        return response
    }

    /**
     * Attempts to serve the given target.
     *
     * The first step to serve a request is checking if a user generated
     * request handler was setup for the given target. If so, the handler
     * will be invoked and a response will be returned, if provided.
     *
     * When no handler was found, a request for the start site's
     * assetsFilePath is checked.
     *
     * As last step, the bundle assets will be searched for a
     * matching file. When others fail, null is returned.
     *
     * @param target the target requested to serve.
     * @param eTag An optional eTag header value which will be passed to the handler
     */
    fun serve(target: String, parameters: Bundle, eTag: String?): RHMIResponse? {
        // Handler responses skip the eTag logic below entirely; only the start site and assets get
        // eTags.
        var response = dispatchRequest(target, parameters, eTag)
        if (response == null) {
            response = appInfo?.let {
                if (jsonEnabled) {
                    // One eTag per context and target: contextId "a" with target "index.xml" gives
                    // the key "a_index.xml".
                    val cacheKey = it.contextId + "_" + target
                    var eTagValue: String? = eTagCache[cacheKey]
                    var generatedResponse: RHMIResponse? = null
                    // With no cached eTag, the response is built now and hashed. With a cached
                    // eTag that the client's matches, 304 is returned without reading the asset at
                    // all.
                    if (eTagValue == null) {
                        logDebug { "performRequest(): Generated new eTag for $target." }
                        try {
                            generatedResponse = buildResponse(target)
                            generatedResponse?.let { response ->
                                ByteArrayInputStream(response.content).use { stream ->
                                    eTagValue = stream.readBytes().sha256Hex()
                                }
                            }
                        } catch (e: Exception) {
                            // On any failure eTagValue stays null, so the client's eTag cannot
                            // match and no entry is cached.
                            logError(e) { "performRequest(): Failed to generate eTag for $target." }
                        }
                    } else {
                        logDebug { "performRequest(): Restored eTag $eTagValue for $target." }
                    }
                    // Case is ignored, so a client eTag in upper-case hex still matches the stored
                    // hash.
                    if (eTag != null && eTag.equals(eTagValue, ignoreCase = true)) {
                        logDebug { "performRequest(): $target is not modified. -> Return 304." }
                        // target has not been modified, return the appropriate response
                        RHMIResponse.createTextResponse(304)
                    } else {
                        // reuse the response built for the eTag or build it now
                        val buildResponse = generatedResponse ?: buildResponse(target)
                        // Only 200 responses with a non-empty body, no contentLocation of their
                        // own and a known eTag are cached. Entries are never removed here, so the
                        // key keeps its eTag for the life of the bundle.
                        if (buildResponse?.let { rsps ->
                                rsps.statusCode == 200 &&
                                    rsps.contentLocation == null &&
                                    rsps.content != null &&
                                    rsps.content.isNotEmpty() &&
                                    eTagValue != null
                            } == true
                        ) {
                            eTagValue?.let { value ->
                                logDebug { "performRequest(): Setting eTag $value for target $target" }
                                eTagCache[cacheKey] = value
                            }
                        }
                        // The eTag reaches the caller through contentLocation. This replaces any
                        // contentLocation the response had, and a null eTagValue clears it.
                        buildResponse?.contentLocation = eTagValue
                        buildResponse
                    }
                } else {
                    // Without json enabled the eTag header cannot be supported.
                    buildResponse(target)
                }
            }
        }
        // A default applies only where no content type was set. Assets from buildResponse always
        // carry one, so the default mainly affects handler responses and the 304 response.
        response?.let {
            if (it.contentType == null) {
                if (jsonEnabled) {
                    it.contentType = "text/json"
                } else {
                    it.contentType = "text/xml"
                }
            }
        }
        return response
    }

    /**
     * Reads the start site of the app info: a zip start site from the bundle
     * assets, any other from the file system.
     *
     * When no start site is configured or it cannot be read, null is returned.
     */
    fun getStartSiteResponse(): RHMIResponse? {
        appInfo?.let {
            it.startSite?.let { start ->
                try {
                    // The zip test looks at filePath, case-sensitively, but the bytes are read
                    // from assetsFilePath inside the bundle; any other start site is read from
                    // filePath on the file system.
                    return if (start.filePath.endsWith(".zip")) {
                        RHMIResponse(
                            200,
                            "application/zip",
                            openAsset(start.assetsFilePath).use { stream -> stream.readBytes() }
                        )
                    } else {
                        RHMIResponse(
                            200,
                            "text/xml",
                            File(start.filePath).readBytes()
                        )
                    }
                } catch (e: Exception) {
                    // After a read failure, execution falls through to the "not found" log below
                    // and returns null.
                    logError(e) { "serveStartSiteRequest(): Unable to read start site from ${start.filePath}." }
                }
            }
        }
        logError { "serveStartSiteRequest(): Start site not found." }
        return null
    }

    /**
     * Resolve absolute resource uri against the bundle storage and return an
     * appropriate `Uri` object.
     *
     * @param path relative path to resolve against, or where absolute will be returned.
     */
    fun resolveUri(path: String): Uri {
        // Paths that already start with the bundle URI are parsed as they are, so passing a result
        // of this method back in resolves it to the same URI.
        val basePath = bundleUri.toString()
        if (path.startsWith(basePath)) {
            return Uri.parse(path)
        }
        return Uri.withAppendedPath(bundleUri, path)
    }

    /**
     * Using a given path to the resource, resolve a mime type or
     * return the `application/octet-stream` generic mime type, if
     * that fails.
     *
     * @param target the target asset to resolve.
     */
    private fun getMimeType(target: String): String {
        // An extension MimeTypeMap does not know, or no extension at all, leads to the generic
        // fallback.
        val extension = MimeTypeMap.getFileExtensionFromUrl(target)
        return MimeTypeMap
            .getSingleton()
            .getMimeTypeFromExtension(extension)
            ?: "application/octet-stream"
    }

    /**
     * Opens the asset at the given `assetsFilePath` relative to this bundle.
     *
     * @param assetsFilePath the path to the asset resource.
     */
    @Throws(BundleAccessFailedException::class)
    fun openAsset(assetsFilePath: String): InputStream {
        return resolveUri(assetsFilePath).let {
            try {
                // The asset path joins the URI's authority and path and drops its scheme:
                // authority "x" with path "/y/Info.plist" opens "x/y/Info.plist". The caller owns
                // the returned stream and must close it.
                context.assets.open(it.authority + it.path)
            } catch (e: Exception) {
                // Every failure is wrapped, so callers only need to catch
                // BundleAccessFailedException.
                throw BundleAccessFailedException(e)
            }
        }
    }

    /**
     * The parsed `Info.plist` of this bundle. Creating the bundle fails
     * when it cannot be read.
     */
    private val infoPlist = try {
        // Runs during construction, in declaration order. A missing asset and a root that is not a
        // dictionary both become IllegalArgumentException, so such a bundle cannot be created.
        openAsset("Info.plist").use {
            PropertyListParser.parse(it) as NSDictionary
        }
    } catch (e: Exception) {
        throw IllegalArgumentException("Info.plist not found at $bundleUri")
    }

    /**
     * Lookup a NSObject entry with a given key. Note that Info Plist
     * entries always have a key to information mapping.
     */
    internal fun getInfoPlistObject(key: String): NSObject? {
        return infoPlist.objectForKey(key)
    }

    /**
     * Fetch a given Info Plist entry of type String, or in case of
     * failure null is returned.
     */
    internal fun getInfoPlistString(key: String): String? {
        return getInfoPlistObject(key)?.toJavaObject(String::class.java)
    }

    /**
     * Looks up a vehicle specific entry below the given key: an array for the
     * vehicle's platform, or, in a per-platform dictionary, the entry for the
     * vehicle's HMI key with a fallback to its base key.
     *
     * @param key the path to read from.
     */
    internal fun lookupVehicleObject(key: String, vehicle: Vehicle): NSObject? {
        // A missing key, or a value that is not a dictionary, yields null.
        val platformDictionary = getInfoPlistObject(key) as? NSDictionary
        if (platformDictionary != null) {
            // Any other entry type under the platform key, such as a plain string, yields null
            // rather than the value itself.
            return when (val result = platformDictionary.objectForKey(vehicle.platform.platformName)) {
                is NSArray -> result
                is NSDictionary -> result.objectForKey(vehicle.hmiKey) ?: result.objectForKey(vehicle.hmiBase.name)
                else -> null
            }
        }
        return null
    }

    /**
     * Fetch a vehicle specific entry of type String, or in case of
     * failure null is returned.
     */
    internal fun getVehicleString(key: String, vehicle: Vehicle) =
        lookupVehicleObject(key, vehicle)?.toJavaObject(String::class.java)

    /**
     * Fetch a given RhmiApp Info entry of type String, or in case of
     * failure null is returned.
     */
    fun getAppInfoValue(key: String) = appInfo?.getTranslation(key)

    /**
     * Creates a checksum hash of the given assets file.
     */
    @Throws(BundleAccessFailedException::class)
    fun getAssetHash(assetsFilePath: String): String {
        // Hashes the full asset bytes. If the asset cannot be opened, BundleAccessFailedException
        // reaches the caller.
        return openAsset(assetsFilePath).use { it.readBytes() }.sha256Hex()
    }

    /**
     * Recreates the app info for the given vehicle and refreshes the
     * availability, delayed by [startupDelay] where required.
     */
    private fun reloadAppInfo(vehicle: Vehicle) {
        logDebug {
            "reloadAppInfo(): Reloading app info for vehicle ${vehicle.vin}."
        }

        // Replaced before availability is checked, so serve already uses the new app info while
        // enabled still holds its old value.
        appInfo = onCreateAppInfo(vehicle)

        // On RHMI platforms the availability check is delayed by the startup delay.
        if (vehicle.isRhmiPlatform && (startupDelay > 0)) {
            logDebug {
                "reloadAppInfo(): Require startup delay. -> Delaying start up by $startupDelay ms."
            }
            val timer = Timer("RhmiDelayStartupTimer")
            startupTimer = timer
            val task = object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own thread, outside this bundle's coroutine scope.
                    refreshAvailability(vehicle)
                    // Cancelling its own timer from inside the task makes this the timer's last
                    // run, so its thread can end.
                    timer.cancel()
                    if (startupTimer === timer) {
                        startupTimer = null
                        startupTask = null
                    }
                }
            }
            timer.schedule(task, startupDelay)
            startupTask = task
            return
        }

        refreshAvailability(vehicle)
    }

    /**
     * Starts collecting the vehicle availability and reloads or unloads
     * this app accordingly.
     */
    fun startCollectingVehicleAvailability() {
        // Runs in this bundle's scope, so close also ends the collection. Events are handled one
        // at a time, in the order they arrive.
        vehicleAvailabilityJob =
            RhmiManager.vehicleDataRegistry.availabilityFlow.onEach { vehicleAvailability ->
                val vehicle = vehicleAvailability.vehicle
                when (vehicleAvailability) {
                    is VehicleDataRegistry.VehicleAvailability.Available -> {
                        logDebug {
                            "vehicleAvailabilityCollectJob(): Connected to ${vehicle.unitRevision} " +
                                "with ${vehicle.platform} version ${vehicle.platformVersion} " +
                                "and locale ${vehicle.locale}."
                        }
                        // Set before reloadAppInfo, so serve's choice between eTag handling and
                        // the plain path follows the connected vehicle.
                        jsonEnabled = vehicle.isHmiSdkOrWebApps
                        reloadAppInfo(vehicle)
                    }

                    is VehicleDataRegistry.VehicleAvailability.Unavailable -> {
                        logVerbose { "vehicleAvailabilityCollectJob: '${vehicle.vin}' became unavailable" }
                        vehicleBecameUnavailable()
                    }
                }
            }.launchIn(this)
    }

    /**
     * Stops the collection of VehicleAvailability when the AppBundle stops.
     */
    fun stopCollectingVehicleAvailability() {
        // Only stops collecting. enabled, the deferral and any pending startup Timer stay as they
        // are.
        vehicleAvailabilityJob?.cancel("stop()")
        vehicleAvailabilityJob = null
    }

    /**
     * Creates the app info for the given vehicle. Subclasses may return
     * their own app info.
     */
    open fun onCreateAppInfo(vehicle: Vehicle): RhmiAppInfo {
        // The default app info is built from this bundle and the vehicle; subclasses may return
        // their own.
        return RhmiAppInfo(this, vehicle)
    }

    /**
     * Updates [enabled] from the app info and [isAvailableForVehicle]. An
     * enabled application that is not deferred gets deferred.
     */
    fun refreshAvailability(vehicle: Vehicle) {
        // isAvailableForVehicle is called only when app info exists and isSupported is true,
        // because && stops at the first false.
        enabled = appInfo.let {
            it != null &&
                it.supported &&
                isAvailableForVehicle(vehicle)
        }
        // Defers only once per enabled period: isDeferred blocks repeat calls until clearDeferred
        // runs.
        if (enabled && !isDeferred()) {
            defer()
        } else if (!enabled) {
            logDebug {
                "checkIfAvailableForVehicle(): App not enabled. -> Not available for vehicle " +
                    "${vehicle.vin}."
            }
        }
    }

    /**
     * Invoked whenever the availability of this app bundle is checked for the
     * connected vehicle, so a subclass can check for specific vehicle properties,
     * e.g. version.
     *
     * Override this to implement vehicle specific availability.
     *
     * @return true if available for the given vehicle.
     */
    open fun isAvailableForVehicle(vehicle: Vehicle): Boolean = true

    /**
     * Resets this bundle after the vehicle became unavailable: clears a
     * deferral, cancels a pending delayed startup and disables the app.
     */
    private fun vehicleBecameUnavailable() {
        // Reset first, so anything served from now on skips eTags and defaults to text/xml.
        jsonEnabled = false

        // A deferred app is released. An app that is enabled but was never deferred only produces
        // a warning.
        if (isDeferred()) {
            clearDeferred()
        } else if (enabled) {
            logWarn(TAG, null) {
                "vehicleBecameUnavailable(): $this was not available. -> Ignore onAppUnavailable() call."
            }
        }
        // Cancelling the pending startup keeps refreshAvailability from re-enabling the app later
        // for a vehicle that is already gone.
        startupTask?.cancel()
        startupTask = null
        startupTimer?.cancel()
        startupTimer = null
        // Set last. It starts an app list rebuild only if the app was enabled before.
        enabled = false
    }

    /**
     * Clears the deferral and cancels the job of this bundle.
     */
    fun close() {
        // Cancelling the job also cancels the availability collection and any pending rebuild
        // launch. A pending startup Timer is not touched here; only vehicleBecameUnavailable
        // cancels it.
        clearDeferred()
        job.cancel()
    }

    override fun toString(): String {
        // Used in log messages such as the warning in vehicleBecameUnavailable; the delay is shown
        // only when it is positive.
        if (startupDelay > 0) {
            return "${this::class.java.canonicalName} ($bundleUri) (delay $startupDelay ms)"
        }
        return "${this::class.java.canonicalName} ($bundleUri)"
    }

    /**
     * Logs the message with the given level under the RHMI service tag.
     */
    @Suppress("NOTHING_TO_INLINE")
    private inline fun log(level: LogLevel, throwable: Throwable?, noinline message: () -> String) {
        // Every helper logs under TAG and records the calling thread's name together with the
        // message lambda.
        LCCLog.log(
            LogMessage(
                TAG,
                level,
                message,
                throwable,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun logDebug(noinline message: () -> String) {
        log(LogLevel.Debug, null, message)
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun logVerbose(noinline message: () -> String) {
        log(LogLevel.Verbose, null, message)
    }

    /**
     * throwable defaults to null, so callers can log an error without an exception.
     */
    @Suppress("NOTHING_TO_INLINE")
    private inline fun logError(throwable: Throwable? = null, noinline message: () -> String) {
        log(LogLevel.Error, throwable, message)
    }

    /**
     * Checked exception indicating that the bundle storage could not be accessed.
     */
    class BundleAccessFailedException(
        throwable: Throwable,
    ) : Exception(throwable)

    companion object {
        /**
         * Shared by the private log helpers and the direct logWarn calls, so all of this bundle's
         * output carries one tag.
         */
        private const val TAG = "RHMIService"
    }
}
