/*
 * Exposes the DeactivationReason from getter as a bindable and derives its icon and text through
 * the nullable-receiver extensions, so a null reason still yields the fallback icon and string.
 */
package uk.co.obtenix.mybentley.observables

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultGetValueBindable
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason

class DeactivationReasonBindable(private val context: Context, getter: () -> DeactivationReason?, vararg dependencies: Bindable) :
    DefaultGetValueBindable<DeactivationReason?>(getter, *dependencies),
    FormattingBindable {

    /**
     * Resolved from resources on every access; nothing is cached.
     */
    val iconDrawable: Drawable?
        get() = AppCompatResources.getDrawable(context, value.iconRes)

    override fun format(): String? {
        return value.userfacingString
    }
}
