/*
 * Builds the response bodies behind MyDestinationsApp's routes, reading destinations from the
 * app's destinationsProvider at call time. Image builders render a destination's bitmap, encode it
 * as PNG and answer 404 when nothing can be produced. Text builders always answer 200 and assemble
 * DictionaryNode and ArrayNode trees under a root. The preview list embeds relative URLs that
 * route back to the app's list-image and preview handlers, so those path formats must match the
 * @Handles strings.
 */
@file:JvmName("MyDestinationsAppKt")

package technology.cariad.cat.rhmi.mydestinations

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Pair
import java.io.ByteArrayOutputStream
import java.util.Locale
import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.client.response.RHMIResponse
import technology.cariad.cat.rhmi.client.response.node.ArrayNode
import technology.cariad.cat.rhmi.client.response.node.DictionaryNode

val moduleName = L.ModuleName("RHMIMyDestinations")

fun buildListImageResponse(
    myDestinationsApp: MyDestinationsApp,
    id: String,
    width: Int,
    height: Int
): RHMIResponse {
    val myDestination = myDestinationsApp.destinationsProvider.getDestination(id)

    return if (myDestination != null) {
        val bitmap = myDestination.createListImage(myDestinationsApp.context, width, height)
        val outputStream = ByteArrayOutputStream()
        // The whole PNG is buffered in memory and returned as the response body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        RHMIResponse(200, "image/png", outputStream.toByteArray())
    } else {
        RHMIResponse(404, "image/png", null)
    }
}

fun buildPreviewImageResponse(
    myDestinationsApp: MyDestinationsApp,
    id: String,
    width: Int,
    height: Int
): RHMIResponse {
    val myDestination = myDestinationsApp.destinationsProvider.getDestination(id)

    // Either a missing destination or a null bitmap from createPreviewImage ends in the 404 below.
    val pngResponse = myDestination?.let {
        val bitmap = it.createPreviewImage(myDestinationsApp.context, width, height)
        bitmap?.let {
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            RHMIResponse(200, "image/png", outputStream.toByteArray())
        }
    }

    return pngResponse ?: RHMIResponse(404, "image/png", null)
}

// Uses the 24-hour format unless the request explicitly asks for "12ampm".
fun is24HourClock(params: Bundle): Boolean {
    if (params.containsKey("clockFormat")) {
        val clockFormat = params.getString("clockFormat")

        // Kotlin's equals with ignoreCase accepts a null receiver, so a key present with a null
        // value falls through to the default. "24H" also matches, "12AMPM" returns false, and any
        // other value such as "12h" returns true.
        if (clockFormat.equals("24h", true)) {
            return true
        }

        if (clockFormat.equals("12ampm", true)) {
            return false
        }
    }

    return true
}

fun buildPreviewResponse(
    myDestinationsApp: MyDestinationsApp,
    id: String,
    params: Bundle,
    vehicleLocale: Locale
): RHMIResponse {
    val is24h = is24HourClock(params)
    val rootNode = DictionaryNode.createRoot()
    val myDestination = myDestinationsApp.destinationsProvider.getDestination(id)

    // An unknown id still answers 200, with an empty root instead of a 404.
    if (myDestination != null) {
        val previewNode = myDestination.createPreviewNode(
            myDestinationsApp,
            vehicleLocale,
            is24h,
            myDestinationsApp.getPreviewText(myDestination)
        )

        rootNode.addChild(previewNode)
    }

    return RHMIResponse(200, rootNode)
}

fun buildDetailResponse(
    myDestinationsApp: MyDestinationsApp,
    id: String,
    params: Bundle,
    vehicleLocale: Locale
): RHMIResponse {
    val is24h = is24HourClock(params)
    val rootNode = DictionaryNode.createRoot()
    val myDestination = myDestinationsApp.destinationsProvider.getDestination(id)

    if (myDestination != null) {
        // The text comes from the subclass through getDetailText and is passed in with the vehicle
        // locale and the clock flag.
        val previewNode = myDestination.createDetailNode(
            myDestinationsApp,
            vehicleLocale,
            is24h,
            myDestinationsApp.getDetailText(myDestination)
        )
        rootNode.addChild(previewNode)
    }

    return RHMIResponse(200, rootNode)
}

fun buildDestinationsListResponse(myDestinationsApp: MyDestinationsApp): RHMIResponse {
    val rootNode = DictionaryNode.createRoot()
    val myDestinations = myDestinationsApp.destinationsProvider.destinations

    // objectCount always equals the number of children added to the array below.
    rootNode.putNumber("objectCount", myDestinations.size)
    val myDestinationsArray = ArrayNode("myDestinations", "myDestinationObject")

    for (destination in myDestinations) {
        myDestinationsArray.addChild(destination.createListNode())
    }

    rootNode.addChild(myDestinationsArray)

    return RHMIResponse(200, rootNode)
}

fun buildPreviewListResponse(myDestinationsApp: MyDestinationsApp, withDetails: Boolean): RHMIResponse {
    val myDestinations = myDestinationsApp.destinationsProvider.destinations
    val previewListNode = DictionaryNode("previewList")

    for (myDestination in myDestinations) {
        val previewListElement = DictionaryNode("previewListElement")
        // The id attribute matches the id embedded in this element's URLs.
        previewListElement.addAttributes(Pair("id", myDestination.id))

        if (withDetails) {
            val iconLeftNode = DictionaryNode("iconLeft")
            // This URL routes to listImage; with only width given, height falls back to it, so the
            // icon is 66x66.
            iconLeftNode.addAttributes(Pair("iconUrl", "list/pic/${myDestination.id}?width=66"))
            previewListElement.addChild(iconLeftNode)
            previewListElement.putString("line2", myDestination.subtitle())
        }

        val previewNode = DictionaryNode("preview")
        // This URL routes to destinationPreview, which reads identifier from the query.
        previewNode.addAttributes(Pair("previewUrl", "preview/myDestinationObjectWith?identifier=${myDestination.id}"))
        previewListElement.addChild(previewNode)

        previewListElement.putString("line1", myDestination.title)
        // Coordinates are written for every element, whether or not withDetails is set.
        previewListElement.putNumber("lat", myDestination.latitude)
        previewListElement.putNumber("lon", myDestination.longitude)

        previewListNode.addChild(previewListElement)
    }

    // An empty list yields one placeholder element whose line1 is the app-info value for
    // MYD_NO_DESTINATIONS; it has no id, preview URL or coordinates.
    if (myDestinations.isEmpty()) {
        val previewListItem = DictionaryNode("previewListElement")
        previewListItem.putString("line1", myDestinationsApp.getAppInfoValue("MYD_NO_DESTINATIONS"))
        previewListNode.addChild(previewListItem)
    }

    // The previewList dictionary is wrapped in a root container instead of being the root itself.
    val containerNode = DictionaryNode.createRoot()
    containerNode.addChild(previewListNode)

    return RHMIResponse(200, containerNode)
}
