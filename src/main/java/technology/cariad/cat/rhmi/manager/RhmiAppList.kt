/*
 * Builds the app list served for a vehicle from the set of app bundles it is given, as plain text,
 * JSON or XML. updateWithApps stores a new set and drops the cached result. The private content
 * property rebuilds the result on its next read through generateContent, which picks the format
 * from the vehicle flags. Each generator walks the bundles sorted by app name and skips those
 * without app info or not enabled. It then pairs the output text with a MIME type string and a
 * SHA-256 hex checksum in an AppListContent, logging each step through log and the message
 * functions at the end.
 */
package technology.cariad.cat.rhmi.manager

import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lccutility.crypto.sha256HexOfString
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.app.RhmiAppInfo
import technology.cariad.cat.rhmi.app.escapeXml
import technology.cariad.cat.rhmi.app.media.RhmiMediaAppInfo
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import technology.cariad.cat.rhmi.util.putOrLog

internal class RhmiAppList(val vehicle: Vehicle) {

    /**
     * Only clears the cache; nothing is rebuilt here, the next read of content regenerates it from
     * the current apps.
     */
    fun invalidate() {
        log(LogLevel.Verbose) { invalidateMessage() }
        cachedContent = null
    }

    fun updateWithApps(apps: Set<RhmiAppBundle>) {
        log(LogLevel.Verbose) { updateAppsMessage(apps) }
        // Clearing before assigning means the next read of content is built from this new set
        // rather than returning a list cached from the previous one.
        invalidate()
        this.apps = apps
    }

    /**
     * Chosen from isHmiSdkOrWebApps alone, while generateContent checks isWebApps first, so the
     * file name and the generated format are decided by different flags.
     */
    val fileName: String
        get() {
            return if (vehicle.isHmiSdkOrWebApps) {
                "/applist.json"
            } else {
                "/applist.xml"
            }
        }

    private var apps = setOf<RhmiAppBundle>()

    /**
     * Recomputed on every access. sortedBy puts null keys first and keeps input order among equal
     * keys, e.g. names B, null, A come out as null, A, B; bundles without appInfo also have a null
     * key.
     */
    private val sortedBundles: List<RhmiAppBundle>
        get() = apps.sortedBy { it.appInfo?.appName }

    /**
     * Lazy cache where null means stale: the getter fills it through generateContent on the first
     * read after construction or invalidate, then returns the same object until invalidated again.
     */
    private var cachedContent: AppListContent? = null

    val content: AppListContent
        get() = cachedContent ?: generateContent().also { cachedContent = it }

    // Builds the log message with this class and the current thread and hands it to LCCLog.
    private fun log(level: LogLevel, message: () -> String) {
        val logMessage = LogMessage(
            LOG_TAG,
            level,
            message,
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(logMessage)
    }

    private fun generateContent(): AppListContent {
        // Branch order matters: when isWebApps is true the text list is produced even if
        // isHmiSdkOrWebApps is also true, and XML is the fallback when neither flag holds.
        return when {
            vehicle.isWebApps -> {
                generateTxt()
            }
            vehicle.isHmiSdkOrWebApps -> {
                generateJson()
            }
            else -> {
                generateXml()
            }
        }
    }

    private fun generateJson(): AppListContent {
        log(LogLevel.Debug) { jsonStartMessage() }

        val appListJsonArray = JSONArray()

        // Only bundles that have appInfo and are enabled are written; the rest are skipped without
        // a log entry, so the array may end up empty.
        sortedBundles.forEach { bundle ->
            bundle.appInfo?.let {
                if (bundle.enabled) {

                    log(LogLevel.Info) { jsonAddAppMessage(it) }

                    val appJsonObject = JSONObject()
                    val startSite = it.startSite
                    appJsonObject.putOrLog(it.contextId, "id")
                    // The url is the context id as a root folder followed by the start site's
                    // asset path, e.g. contextId radio and path index.html give /radio/index.html.
                    appJsonObject.putOrLog("/${it.contextId}/${startSite?.assetsFilePath}", "url")
                    if (it is RhmiMediaAppInfo) {
                        appJsonObject.putOrLog("media", "type")
                    }
                    // The signature key is added only for a non-null, non-empty signature; media
                    // apps also get type media, other apps get no type key.
                    if (!startSite?.signature.isNullOrEmpty()) {
                        appJsonObject.putOrLog(startSite?.signature, "signature")
                    }

                    appListJsonArray.put(appJsonObject)
                }
            }
        }

        val string = appListJsonArray.toString()
        // The checksum covers the serialized array text, so it changes whenever the bundle order,
        // any written field or the set of enabled apps changes.
        val checksum = string.sha256HexOfString()
        val content = AppListContent(
            string,
            "application/json",
            checksum
        )

        log(LogLevel.Debug) {
            jsonResultMessage(content)
        }

        return content
    }

    private fun generateTxt(): AppListContent {
        log(LogLevel.Debug) { txtStartMessage() }

        // Yields only the context ids of enabled bundles with app info, in sortedBundles order,
        // joined by comma and space, e.g. ids radio and news give "radio, news"; with no such
        // bundles the empty string is still hashed.
        val string = sortedBundles
            .filter { it.enabled && it.appInfo != null }
            .joinToString(", ") { it.appInfo?.contextId ?: "" }

        val checksum = string.sha256HexOfString()
        val content = AppListContent(
            string,
            "plain/text",
            checksum
        )

        log(LogLevel.Debug) {
            txtResultMessage(content)
        }

        return content
    }

    private fun generateXml(): AppListContent {
        log(LogLevel.Debug) { xmlStartMessage() }
        val xmlBuilder = StringBuilder()
        xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        xmlBuilder.append("<applicationList>\n")

        // Each enabled bundle with app info becomes one application element, and elements appear
        // in sortedBundles order.
        sortedBundles.forEach { bundle ->
            bundle.appInfo?.let {
                if (bundle.enabled) {
                    // Base path for every asset reference in this element, the same /contextId
                    // prefix used for the JSON url.
                    val appPath = "/${it.contextId}"

                    log(LogLevel.Info) { xmlAddAppMessage(it) }

                    xmlBuilder.append("<application>\n")
                    xmlBuilder.append("<id>${it.contextId}</id>\n")
                    // Only the name and the description pass through escapeXml; id, category, sort
                    // order, paths and signature values are inserted as they are.
                    xmlBuilder.append("<name>${escapeXml(it.appName ?: "")}</name>\n")

                    var entryPoint = it.entryPoint
                    if (it is RhmiMediaAppInfo) {
                        // The app counts as last used when its context id equals the value held by
                        // RhmiManager at generation time; a later change there shows only after
                        // the list is invalidated and rebuilt.
                        val isLastUsed = it.contextId ==
                            RhmiManager.lastUsedMediaContextId
                        xmlBuilder.append(
                            "<activeMediaApp>${it.isActive()}</activeMediaApp>\n"
                        )
                        xmlBuilder.append(
                            "<lastUsedMediaApp>$isLastUsed</lastUsedMediaApp>\n"
                        )

                        if (it.isActive()) {
                            log(LogLevel.Info) { activeMediaMessage(it) }
                        }

                        if (isLastUsed) {
                            log(LogLevel.Info) { lastUsedMediaMessage(it) }
                        }

                        // Icon elements are collected first so the mediaIcons wrapper is written
                        // only when at least one icon exists.
                        var mediaIcons = ""

                        // The below icons must be added in the given order to reproduce
                        // expected XML output.
                        it.activeIcon?.let { icon ->
                            mediaIcons +=
                                "<sourceListIcon checksum=\"${icon.checksum}\">" +
                                "$appPath/${icon.assetsFilePath}" +
                                "</sourceListIcon>\n"
                        }

                        it.inactiveIcon?.let { icon ->
                            mediaIcons +=
                                "<sourceListInactiveIcon checksum=\"${icon.checksum}\">" +
                                "$appPath/${icon.assetsFilePath}" +
                                "</sourceListInactiveIcon>\n"
                        }


                        it.reflectionIcon?.let { icon ->
                            mediaIcons +=
                                "<sourceListReflectionIcon checksum=\"${icon.checksum}\">" +
                                "$appPath/${icon.assetsFilePath}" +
                                "</sourceListReflectionIcon>\n"
                        }


                        it.captionIcon?.let { icon ->
                            mediaIcons +=
                                "<sourceListCaptionIcon checksum=\"${icon.checksum}\">" +
                                "$appPath/${icon.assetsFilePath}" +
                                "</sourceListCaptionIcon>\n"
                        }


                        it.loadingIcon?.let { icon ->
                            mediaIcons +=
                                "<sourceListLoadingIcon checksum=\"${icon.checksum}\">" +
                                "$appPath/${icon.assetsFilePath}" +
                                "</sourceListLoadingIcon>\n"
                        }

                        if (mediaIcons.isNotEmpty()) {
                            xmlBuilder.append("<mediaIcons>\n$mediaIcons</mediaIcons>\n")
                        }

                        // Media apps always get entry point media, replacing whatever entryPoint
                        // their app info carried.
                        entryPoint = "media"
                    }

                    // Apps without an entry point get no entryPoint element at all.
                    if (!entryPoint.isNullOrEmpty()) {
                        xmlBuilder.append("<entryPoint>$entryPoint</entryPoint>\n")
                    }

                    // Logo dimensions are only included when both height and width are positive.
                    val dimensionsString = it.icon
                        ?.takeIf { icon -> icon.height > 0 && icon.width > 0 }
                        ?.let { icon -> "width=\"${icon.width}\" height=\"${icon.height}\"" }
                        ?: ""
                    // With no usable dimensions the tag keeps the space before the closing
                    // bracket, e.g. <logo etag="x" >; with width 64 and height 48 it reads
                    // width="64" height="48".
                    xmlBuilder.append(
                        "<logo etag=\"${it.icon?.checksum}\" " +
                            "$dimensionsString>" +
                            "$appPath/${it.icon?.assetsFilePath}</logo>\n"
                    )

                    // Category and sort order are written only when non-empty, so absent and empty
                    // values produce the same output.
                    if (!it.appCategory.isNullOrEmpty()) {
                        xmlBuilder.append("<category>${it.appCategory}</category>\n")
                    }

                    if (!it.sortOrder.isNullOrEmpty()) {
                        xmlBuilder.append("<sortOrder>${it.sortOrder}</sortOrder>\n")
                    }

                    it.appDescription?.let { description ->
                        if (description.isNotEmpty()) {
                            xmlBuilder.append(
                                "<description>" +
                                    "${escapeXml(description)}" +
                                    "</description>\n"
                            )
                        }
                    }

                    xmlBuilder.append("<state>ACTIVE</state>")

                    val startSite = it.startSite
                    xmlBuilder.append("<url>$appPath/${startSite?.assetsFilePath}</url>\n")
                    xmlBuilder.append("<content-version>${startSite?.checksum}</content-version>\n")
                    // The signature block is written only when both the signature and its version
                    // are non-empty; a signature without a version is left out here, whereas the
                    // JSON list would include it.
                    startSite?.let { event ->
                        if (!event.signature.isNullOrEmpty() &&
                            !event.signatureVersion.isNullOrEmpty()
                        ) {
                            xmlBuilder.append("<signature>\n")
                            xmlBuilder.append("<sig>${event.signature}</sig>\n")
                            xmlBuilder.append(
                                "<signatureVersion>${event.signatureVersion}" +
                                    "</signatureVersion>\n"
                            )
                            xmlBuilder.append("</signature>\n")
                        }
                    }

                    // Drawer markup is appended unchanged when present.
                    it.startSiteDrawers?.let { startingSiteDrawers ->
                        if (startingSiteDrawers.isNotEmpty()) {
                            xmlBuilder.append("$startingSiteDrawers\n")
                        }
                    }

                    xmlBuilder.append("</application>\n")
                }
            }
        }

        xmlBuilder.append("</applicationList>")
        val string = xmlBuilder.toString()
        // As in the other generators, the checksum is over the complete document, XML declaration
        // included, so the fixed icon order and every newline affect it.
        val checksum = string.sha256HexOfString()
        val content = AppListContent(
            string,
            "text/xml",
            checksum
        )

        log(LogLevel.Debug) {
            xmlResultMessage(content)
        }

        return content
    }

    /**
     * Result of one generation: the list text, the MIME type string that goes with it and the
     * checksum of exactly that text. As a data class its toString prints all three fields, which
     * is what the result log messages show.
     */
    internal data class AppListContent(
        val content: String,
        val type: String,
        val checksum: String
    )

    companion object {
        /**
         * Tag attached to every message logged from this class.
         */
        const val LOG_TAG = "RHMIService"
    }
}

private fun xmlStartMessage(): String {
    return "generateXml(): Generating new XML app list"
}

private fun xmlAddAppMessage(appInfo: RhmiAppInfo): String {
    return "generateXml(): Adding app ${appInfo.appName} to app list."
}

private fun activeMediaMessage(appInfo: RhmiAppInfo): String {
    // The cast assumes a media app info; in this code it is called only from the media branch of
    // generateXml.
    return "generateXml(): Setting ${(appInfo as RhmiMediaAppInfo).appName} as active media."
}

private fun lastUsedMediaMessage(appInfo: RhmiAppInfo): String {
    return "generateXml(): Setting ${(appInfo as RhmiMediaAppInfo).appName} as last used media."
}

private fun xmlResultMessage(content: RhmiAppList.AppListContent): String {
    return "generateJson(): New XML app list:${System.lineSeparator()}$content"
}

private fun invalidateMessage(): String {
    return "invalidate(): Invalidating 'content'"
}

/**
 * Lists the class names of the bundles rather than app names, so bundles of the same class look
 * alike in the log.
 */
private fun updateAppsMessage(apps: Set<RhmiAppBundle>): String {
    return "updateWithApps(): Updating app list with apps = " +
        apps.joinToString(transform = { it.javaClass.simpleName })
}

private fun jsonStartMessage(): String {
    return "generateJson(): Generating new JSON app list"
}

private fun jsonAddAppMessage(appInfo: RhmiAppInfo): String {
    return "generateJson(): Adding app ${appInfo.appName} to app list."
}

private fun jsonResultMessage(content: RhmiAppList.AppListContent): String {
    return "generateJson(): New JSON app list:${System.lineSeparator()}$content"
}

private fun txtStartMessage(): String {
    return "generateTXTRecord(): Generating new TXTRecord app list."
}

private fun txtResultMessage(content: RhmiAppList.AppListContent): String {
    return "generateTXTRecord(): Generated new TXTRecord app list:${System.lineSeparator()}$content"
}
