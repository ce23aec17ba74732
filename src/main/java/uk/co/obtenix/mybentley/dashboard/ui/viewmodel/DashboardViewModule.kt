/*
 * Gives implementers a default visibility bindable built with true, so they count as visible
 * unless they override it.
 */
package uk.co.obtenix.mybentley.dashboard.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable

interface DashboardViewModule {
    val visibleBindable: ValueBindable<Boolean> get() = valueBindable(emptyArray(), true)
}
