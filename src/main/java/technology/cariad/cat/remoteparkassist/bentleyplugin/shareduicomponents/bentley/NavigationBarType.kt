/*
 * A closed set of navigation bar layouts, each carrying its title and click callbacks, which
 * default to doing nothing.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

sealed interface NavigationBarType {
    data class TitleSubtitleWithBackButtonNavigationBar(
        val title: String,
        val subtitle: String? = null,
        val isBackButtonEnabled: Boolean = true,
        val onBackClicked: () -> Unit = {},
    ) : NavigationBarType

    /**
     * Unlike the other variant, whether back is enabled has no default and must be given.
     */
    data class BackEndTextButtonNavigationBar(
        val title: String,
        val isBackButtonEnabled: Boolean,
        val onBackClicked: () -> Unit = {},
        val onTitleClicked: () -> Unit = {},
    ) : NavigationBarType
}
