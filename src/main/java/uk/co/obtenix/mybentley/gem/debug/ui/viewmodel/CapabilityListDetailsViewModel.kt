/*
 * Keeps a vehicle's capability pairs in a list sorted by the identifier's rawValue text and maps each
 * pair to a row showing that text and "Enabled" or "Disabled" from the capability's enabled.
 * filterServices replaces the list, always rebuilding it from the constructor list, and
 * setTitleHidden switches the title between the vehicle name and an empty string.
 */
package uk.co.obtenix.mybentley.gem.debug.ui.viewmodel

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.capabilities.Capability
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

/**
 * ViewModel displaying a list of capabilities discovered for a vehicle.
 */
class CapabilityListDetailsViewModel(
    private val vehicleName: String,
    private val capabilityListServices: List<Pair<Capability.Identifier, Capability<*>>>,
) : AndroidViewModel() {

    private val sortedServices = mutableBindableOf(capabilityListServices.sortedBy { it.first.rawValue })
    val title = mutableBindableOf(vehicleName)

    val rowItems = computedBindable(sortedServices) {
        sortedServices.value.map { svc ->
            RowItem.Default(
                svc.first.rawValue,
                if (svc.second.enabled) "Enabled" else "Disabled"
            )
        }
    }

    fun setTitleHidden(shouldHideTitle: Boolean) {
        title.value = if (shouldHideTitle) "" else vehicleName
    }

    fun filterServices(query: String?) {
        sortedServices.value = (
            if (query.isNullOrBlank()) {
                // A null or blank query restores every capability; otherwise the match on rawValue
                // ignores case.
                capabilityListServices.sortedBy { it.first.rawValue }
            } else {
                capabilityListServices.filter { it.first.rawValue.contains(query, ignoreCase = true) }
                    .sortedBy { it.first.rawValue }
            }
        )
    }
}
