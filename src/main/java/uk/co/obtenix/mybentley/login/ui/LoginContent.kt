/*
 * Builds the login screen in Jetpack Compose and routes its button presses to the different login
 * paths. LoginContent lays out the top icon buttons, the logo and LoginButtons. The buttons call
 * private helpers that either present fragments through the UIPresenting taken from
 * LocalUIPresenting, or launch login jobs on WorkerHandler. In demo mode, both sign-in and demo
 * login go through runAfterConsent, which first shows the privacy consent fragment when the
 * policies are not yet accepted. Failed logins return an SDKError from LoginManager, and
 * onLoginError shows it as an onboarding banner.
 */
package uk.co.obtenix.mybentley.login.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.theme.horizontalPadding12
import de.ixmevex.compose.theme.verticalPadding8
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.gem.wiremock.WiremockServerDetectionGemFragment
import uk.co.obtenix.mybentley.gem.wiremock.WiremockServerDetectionGemViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.ui.viewmodel.CountrySelectorViewModel
import uk.co.obtenix.mybentley.login.ui.viewmodel.IDKLoginViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.PrivacyConsentFragment
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getLocalizedString

@Composable
fun LoginContent(activity: FragmentActivity) {
    // The presenter is read once here and passed down to every helper, so all fragments and
    // banners on this screen go through the same UIPresenting.
    val uiPresenting = LocalUIPresenting.current

    // Called when entering the Login screen
    LaunchedEffect(activity) {
        if (BentleyApplication.isDemoMode) {
            // This checks whether the consent screen was ever presented, not whether the policies
            // were accepted. The screen therefore opens automatically only on the first visit in
            // demo mode. It uses the default empty callback, so accepting it here starts no login.
            if (!Preferences.privacyPoliciesConsentScreenWasPresented.value) {
                uiPresenting.showPrivacyConsent()
            }
        }
    }

    Box(
        modifier = Modifier
            .systemBarsPadding()
            .background(BentleyTheme.colors.background)
            .fillMaxSize()
            .padding(Spacings.spacing16),
    ) {

        // The country selector and contact details buttons are composed only outside demo mode, so
        // demo mode shows just the logo and the login buttons.
        if (!BentleyApplication.isDemoMode) {
            BentleyIconButton(
                modifier = Modifier
                    .testTag("imageButton_login_country_selector")
                    .align(Alignment.TopStart),
                icon = R.drawable.countrySelectorIcon,
                onClick = {
                    uiPresenting.showCountrySelector(isDismissible = true)
                },
                color = BentleyTheme.colors.iconColor,
                contentDescription = composeString(id = R.string.countrySelectorContentDescription)
            )

            BentleyIconButton(
                modifier = Modifier
                    .testTag("imageButton_login_contact_details")
                    .align(Alignment.TopEnd),
                icon = R.drawable.contactDetailsIcon,
                onClick = {
                    uiPresenting.presentFragmentModally(LoginContactDetailsFragment.create())
                },
                color = BentleyTheme.colors.iconColor,
                contentDescription = composeString(id = R.string.contactDetailsContentDescription)
            )
        }

        // The logo and the spacer share the column height in a 1 : 0.75 ratio. The logo gets about
        // 57% (1 / 1.75) and the empty space below it about 43%, which places the logo above the
        // centre of the box.
        Column(
            modifier = Modifier
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(R.drawable.loginLogo),
                contentDescription = composeString(id = R.string.loginLogoContentDescription),
                modifier = Modifier.weight(1f)
            )
            Spacer(
                modifier = Modifier.weight(0.75f)
            )
        }
        // Aligned to the bottom of the same Box, so the buttons are drawn over the lower part of
        // the screen, independently of the centred column.
        LoginButtons(
            modifier = Modifier.align(Alignment.BottomCenter),
            uiPresenting = uiPresenting
        )
    }
}

/**
 * Runs on the WorkerHandler scope rather than the composition scope. loginWithLocalMock yields
 * null on success or an SDKError, and only the error case reaches onLoginError.
 */
private fun loginDemoMode(uiPresenting: UIPresenting): Job = WorkerHandler.launch {
    LoginManager.loginWithLocalMock()?.let {
        onLoginError(it, uiPresenting)
    }
}

private fun loginRemoteMock(remoteMockServerBaseUrl: String, uiPresenting: UIPresenting): Job =
    WorkerHandler.launch {
        // Logs the target server URL before the remote mock login starts.
        L.logDebug {
            "initializeRemoteMock(): Login in to remote mock server at $remoteMockServerBaseUrl"
        }

        // Same contract as the local mock: a null result means success, and any returned SDKError
        // is shown as a banner.
        LoginManager.loginWithRemoteMock(
            customMsgUrl = remoteMockServerBaseUrl
        )?.let {
            onLoginError(it, uiPresenting)
        }
    }

private fun UIPresenting.openIdkLoginScreen() {
    // The debug backend mode is set to BACKEND before the view model is built. The IDK login
    // fragment is then created from BackendManager's configuration and identity kit connector and
    // pushed non-modally.
    Preferences.Debug.backendMode.value = BackendMode.BACKEND
    val backendManager = BackendManager
    val vm = IDKLoginViewModel(
        backendManager.createBackendConfiguration(),
        backendManager.identityKitConnector,
        null,
    )
    pushFragment(IDKLoginFragment.newInstance(vm))
}

private fun onLoginError(loginError: SDKError, uiPresenting: UIPresenting) {
    // The banner title comes from a localized string, and the SDK error supplies the details. The
    // ONBOARDING group ties the banner to the onboarding flow.
    uiPresenting.presentSdkError(
        getLocalizedString(R.string.loginErrorBannerTitle),
        loginError,
        group = BannerGroup.ONBOARDING
    )
}

private fun UIPresenting.showPrivacyConsent(onConsentAccepted: () -> Unit = {}) {
    // Shown modally without animation. The callback runs only when the user accepts, and by
    // default it does nothing.
    presentFragmentModally(
        PrivacyConsentFragment.create(onConsentAccepted = onConsentAccepted),
        animated = false
    )
}

private fun UIPresenting.runAfterConsent(action: () -> Unit) {
    // Example: demo mode with policies not accepted shows the consent screen and defers the action
    // to its accept callback. Demo mode with policies accepted, or any non-demo mode, runs the
    // action at once.
    if (BentleyApplication.isDemoMode && !Preferences.arePrivacyPoliciesAccepted.value) {
        showPrivacyConsent(onConsentAccepted = action)
    } else {
        action()
    }
}

private fun onSignInClick(uiPresenting: UIPresenting) {
    // Outside demo mode this opens the IDK login directly. In demo mode it does so only after
    // consent.
    uiPresenting.runAfterConsent {
        uiPresenting.openIdkLoginScreen()
    }
}

private fun onDemoModeClick(uiPresenting: UIPresenting) {
    // The demo login job starts only once consent is granted. Without consent it is never
    // launched.
    uiPresenting.runAfterConsent {
        loginDemoMode(uiPresenting)
    }
}

private fun UIPresenting.showCountrySelector(isDismissible: Boolean) {
    // The flag is passed to the view model. From the top-left icon it is always true.
    val vm = CountrySelectorViewModel(isDismissable = isDismissible)
    presentFragmentModally(CountrySelectorFragment.create(vm), animated = false)
}

private fun UIPresenting.openWiremockServerDetection() {
    val isLiveBackend = BentleyApplication.isLiveBackend
    // On a live backend the long press does nothing. Otherwise the detection screen opens, and
    // choosing a server URL starts a remote mock login that reports errors through this same
    // presenter.
    if (!isLiveBackend) {
        val vm = WiremockServerDetectionGemViewModel(
            onServerSelected = { remoteMockServerBaseUrl ->
                loginRemoteMock(remoteMockServerBaseUrl, this)
            }
        )
        presentFragmentModally(WiremockServerDetectionGemFragment.newInstance(vm))
    }
}

/**
 * Reproduces the secondary button style on a Surface with combinedClickable. A tap runs the demo
 * login flow, and a long press opens the mock server detection.
 */
@Composable
private fun DemoButton(uiPresenting: UIPresenting) {
    // The same interaction source feeds both the clickable and the pressed state, so the colours
    // follow the actual touch state of this surface.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Enabled is fixed to true, so the colour functions are always asked for the enabled variant
    // and only isPressed changes them.
    val enabled = true
    val type = BentleyButton.Secondary
    // Background and border colours animate between their pressed and unpressed values instead of
    // switching instantly.
    val backgroundColor: Color by animateColorAsState(
        type.backgroundColor(enabled, isPressed = isPressed),
        label = ""
    )
    val borderColor: Color by animateColorAsState(
        type.borderColor(enabled, isPressed = isPressed),
        label = ""
    )

    // Use Surface without shadow
    Surface(
        modifier = Modifier
            .padding(
                top = Spacings.spacing16,
            )
            .testTag("button_login_demo_mode")
            .combinedClickable(
                interactionSource = interactionSource,
                indication = type.indication,
                enabled = enabled,
                onLongClick = {
                    uiPresenting.openWiremockServerDetection()
                },
                onClick = {
                    onDemoModeClick(uiPresenting)
                }
            ),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .verticalPadding8()
                .horizontalPadding12(),
            horizontalArrangement = Arrangement.Center
        ) {
            // The text colour is taken from the same enabled and pressed state as the background.
            // Long labels wrap to at most two lines.
            BentleyStringText(
                text = composeString(id = R.string.loginDemoModeButton),
                textAlign = TextAlign.Center,
                maxLines = 2,
                typography = type.typography.withColor(type.contentColor(enabled, isPressed))
            )
        }
    }
}

@Composable
private fun LoginButtons(modifier: Modifier, uiPresenting: UIPresenting) {
    // The sign-in button is placed above the demo button, both centred horizontally across the
    // full width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BentleyButton(
            text = composeString(id = R.string.loginSignInButton),
            modifier = Modifier
                .testTag("button_login_signin"),
            onClick = { onSignInClick(uiPresenting) }
        )
        // The demo button adds its own 16 dp top padding, which provides the gap below the sign-in
        // button.
        DemoButton(uiPresenting)
    }
}
