/*
 * Wraps one instrument cluster warning for display by resolving its icon id to a drawable and its
 * text id to localized text, both through Android resources looked up by name with the application
 * context. Instances come from create, which returns null unless both ids are present and the text
 * resolves, so a caller can drop unusable warnings with mapNotNull.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel

import android.content.Context

import androidx.annotation.DrawableRes

import java.util.Locale

import technology.cariad.cat.mbb.status.InstrumentClusterWarning
import technology.cariad.cat.utility.extensions.toOffsetDateTime

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.kotlin.getDrawableIdFromResourceName

class ClusterWarningViewModel(
    clusterWarning: InstrumentClusterWarning
) : AndroidViewModel() {
    companion object {
        fun create(instrumentClusterWarning: InstrumentClusterWarning): ClusterWarningViewModel? {
            return if (isValid(instrumentClusterWarning)) {
                ClusterWarningViewModel(instrumentClusterWarning)
            } else {
                null
            }
        }

        /**
         * Tries finding text for instrument panel warning. If text id or icon id is missing, or the
         * text isn't found, then `false` is returned
         */
        private fun isValid(clusterWarning: InstrumentClusterWarning): Boolean {
            // This short-circuits, so getWarningText runs only when both ids are non-null. The
            // icon id is only checked for presence because findIconRes always falls back to the
            // default drawable.
            return clusterWarning.iconId != null &&
                    clusterWarning.textId != null &&
                    clusterWarning.textId?.let {
                        getWarningText(it)
                    } != null
        }
    }

    // must be initialized before iconRes, which falls back to it
    private val defaultIconRes = R.drawable.icon_clusterwarnings_default

    val iconRes = clusterWarning.iconId?.let { findIconRes(ApplicationContextProvider.applicationContext, it) }
    /**
     * This repeats the lookup isValid already did instead of reusing that result.
     */
    val text = clusterWarning.textId?.let { getWarningText(it) }
    val timestamp = clusterWarning.timestamp.toOffsetDateTime()

    /**
     * Find the drawable corresponding to a specific warning icon id. The part of the id before the
     * first underscore selects the icon; ids with fewer than two parts, or without a matching
     * drawable, get the default icon.
     *
     * @param context the Android application Context
     * @param iconId the icon id of the warning
     */
    @DrawableRes
    private fun findIconRes(context: Context, iconId: String): Int {

        val delimiter = Regex("_")
        // For example, "OIL_LOW" gives ["OIL","LOW"] and looks up icon_clusterwarnings_oil. "OIL_"
        // splits to ["OIL",""], the trailing empty part is dropped, and the single part left
        // yields the default icon.
        val iconWords = iconId.split(delimiter).dropLastWhile(String::isEmpty).toTypedArray()

        return when {
            iconWords.size > 1 -> {

                val iconType = iconWords[0].lowercase(Locale.ROOT)

                context.getDrawableIdFromResourceName("icon_clusterwarnings_$iconType") ?: defaultIconRes
            }
            else -> defaultIconRes
        }
    }
}
