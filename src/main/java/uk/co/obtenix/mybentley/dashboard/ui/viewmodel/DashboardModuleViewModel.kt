/*
 * Base class pairing an AndroidViewModel with the dashboard visibility contract.
 */
package uk.co.obtenix.mybentley.dashboard.ui.viewmodel

import de.ixmevex.bindables.ValueBindable

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

/**
 * Can be used as a base-class for DashboardModules that need an AndroidViewModel
 */
open class DashboardModuleViewModel : AndroidViewModel(), DashboardViewModule {
    /**
     * Explicitly takes the DashboardViewModule default getter, so the module reports visibility
     * from that default unless a subclass overrides it.
     */
    override val visibleBindable: ValueBindable<Boolean> get() = super<DashboardViewModule>.visibleBindable
}
