/*
 * Robolectric's own shadow of LinkMovementMethod makes getInstance() return a new instance on
 * every call, while a device hands out one shared instance. The POI card's link text view sets
 * the movement method inside setText, and TextView.setMovementMethod calls setText again whenever
 * the method differs from the one it holds, so with a new instance each time the card's view
 * never finishes inflating. This shadow answers getInstance() as a device does.
 */
package uk.co.obtenix.mybentley.navigation

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LinkMovementMethod::class)
class DeviceLinkMovementMethod {

    companion object {
        private var instance: LinkMovementMethod? = null

        @JvmStatic
        @Implementation
        fun getInstance(): MovementMethod = instance ?: LinkMovementMethod().also { instance = it }
    }
}
