/*
 * Works like the capability list view for operation services, keyed by each service's k().V() text
 * and its isEnabled flag, with rows built from the sorted list and a title that setTitleHidden can
 * blank.
 */
package uk.co.obtenix.mybentley.gem.debug.ui.viewmodel

import de.ixmevex.bindables.h
import de.ixmevex.bindables.k
import technology.cariad.cat.mbb.rolesandrights.OperationList
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

/**
 * ViewModel displaying a list of operations discovered for a vehicle.
 */
internal class OperationListDetailsViewModel(
    private val vehicleName: String,
    private val operationListServices: List<OperationList.Service>,
) : AndroidViewModel() {

    private val sortedServices = h(operationListServices.sortedBy { it.k().V() })
    val title = h(vehicleName)

    val rowItems = k(sortedServices) {
        sortedServices.value.map { svc ->
            RowItem.Default(
                svc.k().V(),
                if (svc.isEnabled) "Enabled" else "Disabled"
            )
        }
    }

    fun setTitleHidden(shouldHideTitle: Boolean) {
        title.value = if (shouldHideTitle) "" else vehicleName
    }

    fun filterServices(query: String?) {
        // A null query leaves the list as it is, and the match is case-sensitive; an empty query
        // matches every name and restores the full sorted list.
        query?.let { q ->
            sortedServices.setValue(
                operationListServices.filter { it.k().V().contains(q) }.sortedBy { it.k().V() }
            )
        }
    }
}
