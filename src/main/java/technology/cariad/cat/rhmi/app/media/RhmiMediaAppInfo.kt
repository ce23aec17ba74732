/*
 * Reads the media-specific parts of an app's Info.plist at construction. It requires the MediaApp
 * flag to be true, loads the optional source-list icons for the given vehicle from the bundle, and
 * parses the now-playing and browse cover art sizes. It also tracks whether this app is the active
 * media app and reports each change to RhmiManager by context id.
 */
package technology.cariad.cat.rhmi.app.media

import com.dd.plist.NSDictionary
import technology.cariad.cat.rhmi.app.RhmiAppInfo
import technology.cariad.cat.rhmi.app.RhmiFileWithChecksum
import technology.cariad.cat.rhmi.app.plistString
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle

class RhmiMediaAppInfo(val mediaAppBundle: RhmiMediaAppBundle, vehicle: Vehicle) :
    RhmiAppInfo(mediaAppBundle, vehicle) {
    /**
     * Each icon stays null when its key is absent or its asset could not be resolved from the
     * bundle.
     */
    var activeIcon: RhmiFileWithChecksum? = null
    var inactiveIcon: RhmiFileWithChecksum? = null
    var reflectionIcon: RhmiFileWithChecksum? = null
    var captionIcon: RhmiFileWithChecksum? = null
    var loadingIcon: RhmiFileWithChecksum? = null
    val nowPlayingCoverArtSize: Size
    val browseCoverArtSize: Size
    private var active = false

    fun isActive(): Boolean {
        return active
    }

    fun setActive(value: Boolean) {
        // Only real transitions notify RhmiManager, so repeated calls with the same value do
        // nothing.
        if (value != active) {
            active = value
            if (value) {
                RhmiManager.setActiveMediaAppWithContextId(contextId)
            } else {
                RhmiManager.setInactiveMediaAppWithContextId(contextId)
            }
        }
    }

    /**
     * Parses "WIDTHxHEIGHT": for example, "300x200" gives 300 by 200. A missing value, or one that
     * does not split into exactly two parts, gives the default 250 by 250, while non-numeric parts
     * throw NumberFormatException.
     */
    fun readCoverArtSize(key: String, vehicle: Vehicle) =
        mediaAppBundle.getVehicleString(key, vehicle)?.split("x")?.let {
            if (it.size == 2) {
                Size(
                    width = it[0].toInt(),
                    height = it[1].toInt()
                )
            } else null
        } ?: Size.getDefault()

    init {
        val info = mediaAppBundle.getInfoPlistObject("MediaApp")
        // Unless the flag converts to true, including when the key is missing, construction fails
        // with IllegalArgumentException.
        if (info?.toJavaObject(Boolean::class.java) != true) {
            throw IllegalArgumentException("MediaApp not set to true in Info.plist")
        }
        val icons =
            mediaAppBundle.lookupVehicleObject("MediaSourceListIcons", vehicle)
        // If the icons entry is missing or is not a dictionary, all five icons stay null.
        if (icons is NSDictionary) {
            icons.plistString("MediaSourceListIconActive")?.let {
                activeIcon = RhmiFileWithChecksum.createFromBundle(mediaAppBundle, assetsFilePath = it)
            }
            icons.plistString("MediaSourceListIconInactive")?.let {
                inactiveIcon = RhmiFileWithChecksum.createFromBundle(mediaAppBundle, assetsFilePath = it)
            }
            icons.plistString("MediaSourceListIconReflection")?.let {
                reflectionIcon = RhmiFileWithChecksum.createFromBundle(mediaAppBundle, assetsFilePath = it)
            }
            icons.plistString("MediaSourceListIconCaption")?.let {
                captionIcon = RhmiFileWithChecksum.createFromBundle(mediaAppBundle, assetsFilePath = it)
            }
            icons.plistString("MediaSourceListIconLoading")?.let {
                loadingIcon = RhmiFileWithChecksum.createFromBundle(mediaAppBundle, assetsFilePath = it)
            }
        }
        nowPlayingCoverArtSize =
            readCoverArtSize("MediaCoverArtSizeNowPlaying", vehicle)
        browseCoverArtSize = readCoverArtSize("MediaCoverArtSizeBrowse", vehicle)
    }

    class Size(val width: Int, val height: Int) {
        companion object {
            /**
             * A single shared instance is returned by every getDefault call.
             */
            private val DEFAULT = Size(250, 250)

            fun getDefault() = DEFAULT
        }
    }
}
