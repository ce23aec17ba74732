/*
 * Base view model of one alert tab (geofence, speed, curfew, valet). Subclasses supply the
 * definitions as the service holds them, the edited copy, the tab state and texts, and how the
 * definitions are sent. Edits from the definition pages come back through
 * performDefinitionsOperation; the visible definitions replace the edited copy whenever the
 * service's definitions change.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.observe
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class AlertsViewModel<ServiceType, DefinitionType : AlertDefinitionViewModel, ViolationType>(
    vehicle: Vehicle,
    override val service: ServiceType,
) : RefreshableVehicleServiceViewModel<ServiceType>(vehicle, service)
    where ServiceType : RefreshableService, ServiceType : RolesAndRights {

    /** What a definition page asks of the tab's list. */
    enum class DefinitionsOperation { ADD, NOTIFY, REMOVE }

    abstract fun dependencies(): Set<Bindable>

    abstract fun provideDefinitions(): MutableBindable<List<DefinitionType>>

    abstract fun provideVisibleDefinitions(): ValueBindable<List<DefinitionType>>

    abstract fun provideTabUiState(): ValueBindable<AlertTabUIState<DefinitionType>>

    abstract fun provideTabContent(): AlertTabContent

    abstract fun createDefinition(): DefinitionType

    abstract fun showDetailsFragment(uiPresenting: UIPresenting, definition: DefinitionType, isNewDefinition: Boolean)

    abstract suspend fun sendDefinitions(): AlertsError?

    /** The tab's service under its own type. */
    fun requireService(): ServiceType = service

    val alertTabContent: AlertTabContent
        get() = provideTabContent()

    /** Takes over the service's definitions whenever they change. Subclasses call it once built. */
    protected fun initialize() {
        provideVisibleDefinitions().observe(notify = true) {
            provideDefinitions().value = provideVisibleDefinitions().value
        }
    }

    fun performDefinitionsOperation(definition: DefinitionType, operation: DefinitionsOperation) {
        val definitions = provideDefinitions()
        definitions.value = when (operation) {
            DefinitionsOperation.ADD -> definitions.value + definition
            DefinitionsOperation.REMOVE -> definitions.value - definition
            DefinitionsOperation.NOTIFY -> definitions.value.toList()
        }
    }

    /** Sends the edited definitions; on success the service's definitions are loaded again. */
    suspend fun submitDefinitions(): AlertsError? =
        sendDefinitions().also { if (it == null) refresh(RefreshTrigger.UserInitiated) }
}
