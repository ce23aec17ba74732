/*
 * Maps a warning code to its localized text by building a string resource name from the code and
 * resolving it against the application context. A null result means no such resource exists.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.util.kotlin.getStringIdFromResourceName
import uk.co.obtenix.mybentley.util.kotlin.toLocalizedString

// The warning code from index 11 on selects the string resource holding the warning text
private fun lookupWarningText(warningCode: String): String? {

    // A code shorter than 11 characters makes substring throw rather than return null.
    return getStringIdFromResourceName(
        ApplicationContextProvider.applicationContext,
        "vsrwarnings_vsr_warning.0x${warningCode.substring(11)}"
    )?.toLocalizedString()
}

internal fun getWarningText(warningCode: String): String? {
    return lookupWarningText(warningCode)
}
