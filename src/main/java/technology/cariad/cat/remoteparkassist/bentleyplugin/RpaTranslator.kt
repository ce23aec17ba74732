/*
 * Supplies translated strings to Compose; previews get the raw id, and everything else asks
 * LocalTranslator.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalInspectionMode

/**
 * Reading this with no provided Translator throws IllegalStateException from defaultTranslator.
 */
val LocalTranslator = compositionLocalOf<Translator> { defaultTranslator() }

private fun defaultTranslator(): Translator {
    throw IllegalStateException("No translator provided")
}

@Composable
fun rpaStringResource(id: String): String {
    return if (LocalInspectionMode.current) {
        id
    } else {
        LocalTranslator.current.translate(id)
    }
}
