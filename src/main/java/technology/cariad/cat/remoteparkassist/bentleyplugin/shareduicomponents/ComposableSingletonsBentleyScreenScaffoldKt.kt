/*
 * Holds composable lambdas as single shared instances in static fields, so every caller reuses the
 * same function objects. The empty lambdas are no-op content slots, and the preview lambdas pass
 * them to BentleyScreenScaffold and BentleyScreenScaffoldWithButton. Both previews use DRIVE mode,
 * a visible right button, no spacer before content and a title-subtitle navigation bar with a back
 * button. The banner-stack variants add no settings of their own and only wrap an existing preview
 * in ProvideLocalBannerStackState.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.components.BentleyButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.ProvideLocalBannerStackState

internal object ComposableSingletonsBentleyScreenScaffoldKt {
    /**
     * JvmField exposes the lambda as a plain static field with no getter.
     */
    @kotlin.jvm.JvmField
    val emptyColumnContent: @Composable ColumnScope.() -> Unit = { }

    @kotlin.jvm.JvmField
    val emptyScaffoldContent: @Composable () -> Unit = { }

    @kotlin.jvm.JvmField
    val scaffoldPreview: @Composable () -> Unit = {
        BentleyScreenScaffold(
            modifier = Modifier.fillMaxWidth(),
            navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
                title = "Title Title Title Title Title Title Title",
                subtitle = "subtitle subtitle subtitlesubtitle subtitle subtitle subtitle subtitle"
            ),
            showProgress = true,
            scrollable = false,
            infoViewMode = InfoViewViewMode.DRIVE,
            content = emptyScaffoldContent
        )
    }

    @kotlin.jvm.JvmField
    val scaffoldPreviewWithBannerStack: @Composable () -> Unit = {
        ProvideLocalBannerStackState(scaffoldPreview)
    }

    @kotlin.jvm.JvmField
    val emptyButtonScaffoldContent: @Composable () -> Unit = { }

    @kotlin.jvm.JvmField
    val buttonScaffoldPreview: @Composable () -> Unit = {
        BentleyScreenScaffoldWithButton(
            modifier = Modifier.fillMaxWidth(),
            navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
                title = "Title Title Title Title Title Title Title Title Title Title Title Title Title Title Title Title",
                subtitle = "subtitle subtitle subtitlesubtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle"
            ),
            showProgress = true,
            scrollable = false,
            infoViewMode = InfoViewViewMode.DRIVE,
            buttonText = "Button text",
            isButtonEnabled = true,
            onClickButton = {},
            buttonType = BentleyButton.Primary,
            content = emptyButtonScaffoldContent
        )
    }

    @kotlin.jvm.JvmField
    val buttonScaffoldPreviewWithBannerStack: @Composable () -> Unit = {
        ProvideLocalBannerStackState(buttonScaffoldPreview)
    }
}
