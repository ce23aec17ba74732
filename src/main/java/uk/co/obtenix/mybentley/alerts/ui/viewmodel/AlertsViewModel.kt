/*
 * Base view model of one alert tab (geofence, speed, curfew, valet). Subclasses supply the
 * definitions as the service holds them, the edited copy, the tab state and texts, and how the
 * definitions are sent. Edits from the definition pages come back through
 * performDefinitionsOperation; the visible definitions replace the edited copy whenever the
 * service's definitions change. Pending alert actions of the service are relayed as well.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.observe
import technology.cariad.cat.mbb.alerts.AlertAction
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionRefreshableViewModel
import uk.co.obtenix.mybentley.alerts.data.AlertService
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class AlertsViewModel<ServiceType, DefinitionType : AlertDefinitionViewModel, ViolationType>(
    vehicle: Vehicle,
    service: ServiceType,
) : DefaultPendingActionRefreshableViewModel<ServiceType, AlertAction>(vehicle, service)
    where ServiceType : AlertService<*, *, *> {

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

    /** Opens the editor on a new definition, which the editor's save adds to the list. */
    fun showNewDefinition(uiPresenting: UIPresenting) = showDetailsFragment(uiPresenting, createDefinition(), true)

    /** The definitions and the violations of the tab's service. */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(service.reportLoadable, service.violationsReport)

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

    fun performDefinitionsOperation(definition: AlertDefinitionViewModel, operation: DefinitionsOperation) {
        val definitions = provideDefinitions()
        @Suppress("UNCHECKED_CAST")
        val changed = definition as DefinitionType
        definitions.value = when (operation) {
            DefinitionsOperation.ADD -> definitions.value + changed
            DefinitionsOperation.REMOVE -> definitions.value - changed
            DefinitionsOperation.NOTIFY -> definitions.value.toList()
        }
        // A definition edited in place leaves an equal list, whose assignment notifies nobody.
        if (operation == DefinitionsOperation.NOTIFY) definitions.recompute()
    }

    /** Sends the edited definitions; on success the service's definitions are loaded again. */
    suspend fun submitDefinitions(): AlertsError? =
        sendDefinitions().also { if (it == null) refresh2(RefreshTrigger.UserInitiated) }
}
