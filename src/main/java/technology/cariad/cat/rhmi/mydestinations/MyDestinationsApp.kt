/*
 * Serves the destination routes of an RHMI app bundle: each annotated handler reads its request
 * Bundle and hands off to a top-level builder that queries destinationsProvider and returns an
 * RHMIResponse. The vehicle locale and a change-watching job exist only between defer() and
 * clearDeferred(). Outside that window, getVehicleLocale() falls back to the device default. While
 * the job runs, every emission of destinationsProvider.changes calls RhmiManager.sendEventToService with the
 * list-changed event name. Subclasses supply the preview and detail texts that the builders put
 * into each node.
 */
package technology.cariad.cat.rhmi.mydestinations

import android.content.Context
import android.net.Uri
import android.os.Bundle
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.client.routing.Handles
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.utility.coroutines.WorkerScope

/**
 * destinationsProvider is public because the top-level builders read both the full list and single
 * entries from it.
 */
abstract class MyDestinationsApp(
    context: Context,
    bundleUri: Uri,
    val destinationsProvider: MyDestinationsProvider
) : RhmiAppBundle(context, bundleUri) {

    /**
     * Null before defer() and after clearDeferred(), and read only through getVehicleLocale().
     */
    private var vehicleLocale: Locale? = null
    /**
     * Holds the collector launched in defer() so that clearDeferred() can cancel it.
     */
    private var availabilityJob: Job? = null

    @Handles("/preview/myDestinationObjectWith")
    fun destinationPreview(params: Bundle): RHMIResponse {
        // A missing identifier becomes the empty string. If the provider has no destination for
        // it, the builder answers 200 with an empty root.
        val destinationIdentifier = params.getString("identifier") ?: ""

        L.logInfo(moduleName) { "destinationPreview(): identifier = $destinationIdentifier, params = $params." }

        return buildPreviewResponse(this, destinationIdentifier, params, getVehicleLocale())
    }

    @Handles("/details/myDestinationObjectWith")
    fun destinationDetail(params: Bundle): RHMIResponse {
        val destinationIdentifier = params.getString("identifier") ?: ""

        L.logInfo(moduleName) { "destinationDetail(): identifier = $destinationIdentifier, params = $params." }

        return buildDetailResponse(this, destinationIdentifier, params, getVehicleLocale())
    }

    /**
     * The id argument is the path segment matched by %. The preview list links here as
     * list/pic/<id>?width=66, which gives a 66x66 image.
     */
    @Handles("/list/pic/%")
    fun listImage(params: Bundle, id: String): RHMIResponse {
        val width = params.getString("width")
        val height = params.getString("height")

        L.logInfo(moduleName) { "listImage(): Id = $id, width = $width, height = $height." }

        return try {
            // A non-numeric width or height throws NumberFormatException, and the catch turns it
            // into a 404. With no width and no height the size is 0x0, and with only height=50 it
            // is 0x50.
            val widthInt = width?.let { Integer.parseInt(it) } ?: 0
            // A missing height falls back to the requested width.
            val heightInt = height?.let { Integer.parseInt(it) } ?: widthInt

            buildListImageResponse(this, id, widthInt, heightInt)
        } catch (ex: Exception) {
            L.logWarn(moduleName, ex) { "listImage(): Failed to deliver list image for destination with id $id." }
            RHMIResponse(404, "image/png", null)
        }
    }

    @Handles("/preview/pic/%")
    fun previewImage(params: Bundle, id: String): RHMIResponse {

        L.logInfo(moduleName) { "previewImage(): Id = $id, params = $params." }

        return try {
            // The size is fixed at 300x300; the request params are only logged.
            buildPreviewImageResponse(
                this,
                id,
                300,
                300
            )
        } catch (ex: Exception) {
            L.logWarn(moduleName, ex) { "previewImage(): Failed to deliver details image for destination with id $id." }
            RHMIResponse(404, "image/png", null)
        }
    }

    @Handles("/list/myDestinations")
    fun destinationsList(params: Bundle): RHMIResponse {

        L.logInfo(moduleName) { "destinationsList()" }

        return buildDestinationsListResponse(this)
    }

    @Handles("/preview")
    fun myScreenWidget(params: Bundle): RHMIResponse {

        L.logInfo(moduleName) { "myScreenWidget()" }

        // false leaves the left icon and the second line out of each element.
        return buildPreviewListResponse(this, false)
    }

    @Handles("/previewWithDetails")
    fun myScreenWidgetWithImage(params: Bundle): RHMIResponse {

        L.logInfo(moduleName) { "myScreenWidgetWithImage()" }

        return buildPreviewListResponse(this, true)
    }

    override fun defer() {
        super.defer()

        L.logDebug(moduleName) { "onAppAvailable()" }

        // appInfo may be null here, which leaves the locale at the device default.
        vehicleLocale = appInfo?.locale

        // The collector runs on WorkerScope until clearDeferred() cancels it. Each emission calls
        // RhmiManager.sendEventToService with the list-changed event name and this app.
        availabilityJob = WorkerScope.launch {
            destinationsProvider.changes.collect {
                L.logDebug(moduleName) { "onMyDestinationsProviderChanged()" }
                RhmiManager.sendEventToService("event.myDestinations.listDidChange", null, this@MyDestinationsApp)
            }
        }
    }

    override fun clearDeferred() {
        super.clearDeferred()

        L.logDebug(moduleName) { "onAppUnavailable()" }
        // Resets the locale so that later requests use the device default.
        vehicleLocale = null
        availabilityJob?.cancel()
    }

    fun getVehicleLocale(): Locale = vehicleLocale ?: Locale.getDefault()

    /**
     * The returned string is passed unchanged into createPreviewNode, and getDetailText's result
     * into createDetailNode.
     */
    abstract fun getPreviewText(myDestination: MyDestination): String

    abstract fun getDetailText(myDestination: MyDestination): String
}
