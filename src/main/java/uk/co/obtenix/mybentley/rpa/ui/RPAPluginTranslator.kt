/*
 * Resolves plugin text ids to app string resources by prefixing them with rpaplugin_, so id foo
 * looks up rpaplugin_foo. getIdentifier returns 0 when no such resource exists, and the raw id is
 * then returned untranslated.
 */
package uk.co.obtenix.mybentley.rpa.ui

import android.content.Context
import technology.cariad.cat.logger.L
import technology.cariad.cat.remoteparkassist.bentleyplugin.Translator
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class RPAPluginTranslator(
    private val context: Context
) : Translator {

    override fun translate(id: String): String {
        val friendlyId = "rpaplugin_$id"
        val resourceId =
            context.resources.getIdentifier(friendlyId, "string", context.packageName)
        if (resourceId == 0) {
            L.logWarn { "Rpa plugin requested string with id=$friendlyId but was not found" }
            return id
        }
        return localizedString(resourceId)
    }
}
