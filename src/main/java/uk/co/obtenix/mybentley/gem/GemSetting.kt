/*
 * Contract for one gem entry: a string resource name, a value bindable and an enabled check.
 */
package uk.co.obtenix.mybentley.gem

import androidx.annotation.StringRes
import de.ixmevex.bindables.ValueBindable

interface GemSetting {

    @get:StringRes
    val name: Int

    val bindable: ValueBindable<*>

    fun isEnabled(): Boolean
}
