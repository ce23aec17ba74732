/*
 * Works like the capability list view for operation services, keyed by each service's id.rawValue text
 * and its isEnabled flag, with rows built from the sorted list and a title that setTitleHidden can
 * blank.
 */
package uk.co.obtenix.mybentley.gem.debug.ui.viewmodel

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.rolesandrights.OperationList
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

/**
 * ViewModel displaying a list of operations discovered for a vehicle.
 */
class OperationListDetailsViewModel(
    private val vehicleName: String,
    private val operationListServices: List<OperationList.Service>,
) : AndroidViewModel() {

    private val sortedServices = mutableBindableOf(operationListServices.sortedBy { it.id.rawValue })
    val title = mutableBindableOf(vehicleName)

    val rowItems = computedBindable(sortedServices) {
        sortedServices.value.map { svc ->
            RowItem.Default(
                svc.id.rawValue,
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
            sortedServices.value = (
                operationListServices.filter { it.id.rawValue.contains(q) }.sortedBy { it.id.rawValue }
            )
        }
    }
}
