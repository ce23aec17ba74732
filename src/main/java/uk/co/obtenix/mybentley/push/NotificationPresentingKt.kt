/*
 * Ties a foreground banner presenter to a lifecycle owner. It is added to NotificationPresenter at
 * once and removed by an observer keyed to the destroyed state, so registration lasts only as long
 * as that owner.
 */
package uk.co.obtenix.mybentley.push

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.util.kotlin.SpecificLifecycleStateObserver

fun NotificationPresenter.registerForegroundPresenting(
    lifecycleOwner: LifecycleOwner,
    bannerPresenting: BannerPresenting
) {
    val foreground = ForegroundNotificationPresenting(
        bannerPresenting,
        lifecycleOwner
    )
    addPresenting(foreground)
    lifecycleOwner.lifecycle.addObserver(
        SpecificLifecycleStateObserver(
            Lifecycle.State.DESTROYED
        ) {
            removePresenting(foreground)
        }
    )
}
