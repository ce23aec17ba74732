/*
 * Compose UI for a login prompt. columnLambda draws a column with one row, holding a themed banner
 * text and an icon button whose click calls startLogin, which hands off to LoginManager. rowLambda
 * is an empty RowScope content block.
 *
 * Shared Compose helpers for fragments. They choose between a deactivation notice and the real
 * content, tie cleanup and back handling to how long a composable stays in composition, and build
 * a toolbar scaffold with an optional demo banner. The two bentleyComposeView builders create a
 * fragment's root ComposeView and wrap its body in Theme. ToolbarContent observes systemUIBindable
 * as state, so the banner and the toolbar's demo flag recompose whenever that value changes.
 */
package uk.co.obtenix.mybentley.util.compose

import android.view.LayoutInflater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyElevations
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.theme.Theme
import de.ixmevex.compose.widgets.BentleyEmptyScreen
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleyToolbar
import de.ixmevex.compose.widgets.NavigationIcon
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.AppActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.compose.UIPresentingProvider
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.util.kotlin.composeString

val rowLambda: @Composable RowScope.() -> Unit =
    {
    }

@Composable
fun columnLambda() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text the row width left over after the button, and the
            // horizontal padding keeps it away from its neighbours.
            BentleyStringText(
                composeString(R.string.login_banner_text),
                typography = BentleyTypography.content.withColor(
                    BentleyTheme.colors.textColor
                ),
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Spacings.spacing16)
            )
            // The label comes from a string resource and the tint from the theme, so both follow
            // the current locale and color scheme.
            BentleyIconButton(
                icon = R.drawable.icon,
                onClick = { startLogin() },
                color = BentleyTheme.colors.iconTint,
                contentDescription = composeString(R.string.login_button_label),
            )
        }
    }
}

/**
 * Called from the button's click handler; all login work happens in LoginManager.
 */
fun startLogin() {
    LoginManager.startLogin()
}

// Show screen if there is deactivation reason otherwise show content
@Composable
fun deactivatedOrServiceScreen(deactivationReason: DeactivationReason?, content: @Composable () -> Unit) {
    // A non-null reason always wins, and content is never composed while one is present. When the
    // reason is null, let is skipped and the elvis branch runs content.
    deactivationReason?.let {
        BentleyEmptyScreen(
            title = deactivationReason.userfacingString,
            iconRes = R.drawable.ic_deactivated
        )
    } ?: content()
}

// Runs the block when this composable leaves the composition
@Composable
fun onDispose(block: () -> Unit) {
    // The key is a constant, so recomposition never restarts the effect. Only the block captured
    // on first composition runs, once, when this call leaves composition.
    DisposableEffect("DisposeHandler") {
        onDispose {
            block()
        }
    }
}

// Registers the back behaviour with the hosting activity while in composition
@Composable
fun BaseFragment.setupBackBehaviour(backBehaviour: () -> Boolean) {
    // The constant key registers one listener per entry into composition and keeps the
    // backBehaviour captured first. If the activity is not an AppActivity, nothing is registered.
    DisposableEffect("BackHandler") {
        val backPressedListener = OnBackPressedListener {
            backBehaviour()
        }

        (activity as? AppActivity)?.let {
            it.addBackPressedListener(backPressedListener)
        }

        // Removal looks up activity again at dispose time and passes the same listener instance
        // that was added.
        onDispose {
            (activity as? AppActivity)?.let {
                it.removeBackPressedListener(backPressedListener)
            }
        }
    }
}

@Composable
fun DemoModeBanner() {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentSize(),
        color = BentleyTheme.colors.bannerBackground,
        shadowElevation = BentleyElevations.mediumElevation
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.bentley_demo),
                color = BentleyTheme.colors.t100,
                style = BentleyTypography.content.textStyle,
                modifier = Modifier.padding(top = 4.dp, bottom = 4.dp)
            )
        }
    }
}

/**
 * The defaults depend on the fragment: isModal switches the icon from Back to Cancel, and the
 * default click pops uiPresenting's back stack, doing nothing when it is null. The modifier
 * reaches only the toolbar, not the Scaffold.
 */
@Composable
fun BaseFragment.ToolbarContent(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: NavigationIcon? = if (!isModal) NavigationIcon.Back else NavigationIcon.Cancel,
    onNavigationIconClick: () -> Unit = { uiPresenting?.popBackStack() },
    navigationIconEnabled: Boolean = true,
    actions: @Composable (RowScope.() -> Unit) = {},
    content: @Composable () -> Unit
) {
    val systemUI = systemUiBindable.observeAsState()

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The banner sits above the toolbar only when the observed value is true. A null
                // value counts as off.
                if (systemUI.isDemoModeOn()) {
                    DemoModeBanner()
                }
                BentleyToolbar(
                    title = title,
                    modifier = modifier,
                    navigationIcon = navigationIcon.takeIf { navigationIconEnabled },
                    onNavigationIconClick = onNavigationIconClick,
                    actions = actions,
                )
            }
        },
        containerColor = BentleyTheme.colors.background,
        content = {
            Box(modifier = Modifier.padding(it)) { content() }
        })
}

/**
 * The composition lives until the fragment's view lifecycle is destroyed, not merely until the
 * view detaches. Because the root is clickable and focusable, it takes touches itself instead of
 * letting them reach views beneath it.
 */
fun AppViewModelFragment<*>.bentleyComposeViewForAppFragment(
    inflater: LayoutInflater,
    content: @Composable () -> Unit
): ComposeView {
    return ComposeView(inflater.context).apply {
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
        )
        isClickable = true
        isFocusable = true
        setContent {
            Theme {
                content()
            }
        }
    }
}

/**
 * Apart from the provider, this matches the AppViewModelFragment builder.
 */
fun BaseFragment.bentleyComposeViewForBaseFragment(
    inflater: LayoutInflater,
    content: @Composable () -> Unit
): ComposeView {
    return ComposeView(inflater.context).apply {
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
        )
        isClickable = true
        isFocusable = true
        setContent {
            Theme {
                // UIPresentingProvider makes the fragment's uiPresenting available to the body.
                // The !! throws a NullPointerException when content is composed if uiPresenting is
                // null.
                UIPresentingProvider(this@bentleyComposeViewForBaseFragment.uiPresenting!!) {
                    content()
                }
            }
        }
    }
}

/**
 * Null maps to false, so a state that has no value yet reads as demo mode off.
 */
private fun State<Boolean?>.isDemoModeOn() = this.value ?: false
