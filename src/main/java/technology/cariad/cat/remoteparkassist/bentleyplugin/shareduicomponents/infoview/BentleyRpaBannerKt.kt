/*
 * Turns an interruption error into a warning banner. The error's text keys are looked up through
 * the translator, and the warning icon and the theme's warning tint are attached.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import de.ixmevex.bentleyui.theme.BentleySemanticColors
import technology.cariad.cat.remoteparkassist.bentleyplugin.Translator
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.interruptionErrorText
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaIcon
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.warning
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError

fun InterruptionError.createInterruptionBanner(
    theme: BentleySemanticColors,
    translator: Translator,
): BentleyRpaBanner =
    interruptionErrorText(this).let {
        // The title is always translated, but the description only when present. A missing
        // description leaves text null, which toBanner shows as an empty description.
        BentleyRpaBanner(
            iconResource = BentleyRpaIcon.warning,
            tint = theme.iconColor,
            type = RpaBannerType.WARNING,
            title = translator.translate(it.titleId),
            text = it.descriptionId?.let { description -> translator.translate(description) })
    }
