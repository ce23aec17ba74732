/*
 * Exposes a derived bindable that is true only while the view model reports enabled and its
 * service is available.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.derivedBindable

val AlertsViewModel<*, *, *>.enabledState: ValueBindable<Boolean>
    get() = derivedBindable(isEnabled()) {
        isEnabled().value && service.isAvailable
    }
