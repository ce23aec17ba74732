/*
 * Exposes a UIPresenting to Compose content through composition locals, one per capability, all
 * filled from the same presenter by UIPresentingProvider.
 */
package uk.co.obtenix.mybentley.fragment.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.fragment.UIPresenting

/**
 * The default factory only runs when the local is read with no provider above it, and then throws
 * IllegalStateException via error.
 */
val LocalUIPresenting =
    compositionLocalOf<UIPresenting> { uiPresentingNotProvided() }

val LocalEventHandler =
    compositionLocalOf<EventHandler> { eventHandlerNotProvided() }

val LocalFragmentPresenting =
    compositionLocalOf<FragmentPresenting> { fragmentPresentingNotProvided() }

val LocalDialogPresenting =
    compositionLocalOf<DialogPresenting> { dialogPresentingNotProvided() }

/**
 * The return type lets this helper serve as the local's default value while never actually
 * returning.
 */
fun uiPresentingNotProvided(): UIPresenting {
    error("No UIPresenter provided")
}

fun eventHandlerNotProvided(): EventHandler {
    error("No LocalEventHandler provided")
}

fun fragmentPresentingNotProvided(): FragmentPresenting {
    error("No LocalFragmentPresenting provided")
}

fun dialogPresentingNotProvided(): DialogPresenting {
    error("No LocalDialogPresenting provided")
}

@Composable
fun UIPresentingProvider(uiPresenting: UIPresenting, content: @Composable () -> Unit) {
    // One presenter fills all four locals, so content reading any of them reaches the same object.
    CompositionLocalProvider(
        LocalUIPresenting provides uiPresenting,
        LocalEventHandler provides uiPresenting,
        LocalFragmentPresenting provides uiPresenting,
        LocalDialogPresenting provides uiPresenting,
        content = content
    )
}
