/*
 * Extension helpers that let any BannerPresenting build a typed banner and show it in one call.
 * Each one maps its arguments onto the banner's constructor and passes onNotificationClosed as the
 * banner's onDismissed callback. It then calls showBanner with the new instance and returns that
 * same instance, so the caller can later pass it to hideBanner. The JvmName annotation sets the
 * class name under which Java code reaches these functions.
 */
@file:JvmName("BannerPresentingKt")

package uk.co.obtenix.mybentley.ui.banner

import de.ixmevex.compose.widgets.Banner
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription

/**
 * Presents an error banner with the provided [title] and [message].
 * Returns the created [Banner.Error] instance.
 *
 * @param title The title of the error banner.
 * @param message The message of the error banner.
 * @param action The optional action associated with the error banner.
 * @param group The optional group associated with the error banner.
 * @param onNotificationClosed The optional callback to be invoked when the error banner is closed.
 * @return The [Banner.Error] instance representing the presented error.
 */
fun BannerPresenting.presentError(
    title: String,
    message: String,
    action: Banner.Action? = null,
    group: BannerGroup? = null,
    onNotificationClosed: (() -> Unit)? = null,
): Banner.Error {
    // The error banner carries the caller's text unchanged, and action and group stay null unless
    // given.
    return Banner.Error(
        title = title,
        message = message,
        action = action,
        onDismissed = onNotificationClosed,
        group = group
    ).also {
        // showBanner runs after construction, so the returned banner is the exact object that was
        // shown.
        showBanner(it)
    }
}

/**
 * Presents an SDK error banner with the provided [title] and [error].
 * Returns the created [Banner.Error] instance based on the provided [SDKError].
 *
 * @param title The title of the error banner.
 * @param error The [SDKError] to represent in the error banner.
 * @param action The optional action associated with the error banner.
 * @param group The optional group associated with the error banner.
 * @param onNotificationClosed The optional callback to be invoked when the error banner is closed.
 * @return The [Banner.Error] instance representing the presented error.
 */
fun BannerPresenting.presentSdkError(
    title: String,
    error: SDKError,
    action: Banner.Action? = null,
    group: BannerGroup? = null,
    onNotificationClosed: (() -> Unit)? = null,
): Banner.Error {
    // The message is not passed in but derived from the SDKError by
    // userfacingLocalizedDescription, so callers supply only the title.
    return Banner.Error(
        title = title,
        message = error.userfacingLocalizedDescription,
        action = action,
        onDismissed = onNotificationClosed,
        group = group
    ).also {
        // With BannerNotification as receiver, showBanner returns at once and the banner reaches
        // collectors later from a coroutine.
        showBanner(it)
    }
}

/**
 * Presents a feedback banner with the provided [title] and optional [group].
 * Returns the created [Banner.Feedback] instance.
 *
 * @param title The title of the feedback banner.
 * @param group The optional group associated with the feedback banner.
 * @param onNotificationClosed The optional callback to be invoked when the feedback banner is closed.
 * @return The [Banner.Feedback] instance representing the presented feedback.
 */
fun BannerPresenting.presentFeedback(
    title: String,
    group: BannerGroup? = null,
    onNotificationClosed: (() -> Unit)? = null,
): Banner.Feedback {
    // Feedback banners take no message or action, only a title, a group and a dismissal callback.
    return Banner.Feedback(
        title = title,
        onDismissed = onNotificationClosed,
        group = group
    ).also {
        // Returning the instance lets callers hide this feedback banner before the user dismisses
        // it.
        showBanner(it)
    }
}

/**
 * Presents an information banner with the provided [title] and [message].
 * Returns the created [Banner.Information] instance.
 *
 * @param title The title of the information banner.
 * @param message The message of the information banner.
 * @param action The optional action associated with the information banner.
 * @param group The optional group associated with the information banner.
 * @param onNotificationClosed The optional callback to be invoked when the information banner is closed.
 * @return The [Banner.Information] instance representing the presented information.
 */
fun BannerPresenting.presentInformation(
    title: String,
    message: String,
    action: Banner.Action? = null,
    group: BannerGroup? = null,
    onNotificationClosed: (() -> Unit)? = null,
): Banner.Information {
    // Same flow as presentError, but it builds an Information banner instead of an Error one.
    return Banner.Information(
        title = title,
        message = message,
        action = action,
        onDismissed = onNotificationClosed,
        group = group,
    ).also {
        showBanner(it)
    }
}
