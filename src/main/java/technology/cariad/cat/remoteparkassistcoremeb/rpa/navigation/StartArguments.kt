/*
 * Holds start's callbacks and delegate for restarting and finishing a flow.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

internal data class StartArguments(
    val onFinish: () -> Unit,
    val onReadyForMDK: (Boolean) -> Unit,
    val navigationDelegate: NavigationDelegate
)
