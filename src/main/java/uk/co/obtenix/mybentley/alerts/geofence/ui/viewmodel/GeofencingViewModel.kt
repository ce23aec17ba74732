/*
 * Drives the geofencing alerts tab by turning the service's definition list into editable view
 * models, deriving counts, limits and UI state, validating and sending edits through the SDK, and
 * opening the editor screen. Data flows from service.definitionList into originalDefinitions,
 * which seeds editableDefinitions, and uiStateBindable is recomputed from editableDefinitions.
 * sendDefinitions and showDetailsFragment read their limits from uiStateBindable. The service's
 * firstParameterValue serves as the active-definition limit and secondParameterValue as the total
 * limit.
 */
package uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.dependentBindable
import de.ixmevex.bindables.mutableBindableOf
import technology.cariad.cat.mbb.alerts.GeofencingDefinitionList
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.geofence.data.GeofencingService
import uk.co.obtenix.mybentley.alerts.geofence.ui.GeofencingEditingFragment
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vehicle.Vehicle

class GeofencingViewModel(
        vehicle: Vehicle,
        service: GeofencingService,
        private val navigationContext: NavigationContext) :
        AlertsViewModel<GeofencingService, GeofencingDefinitionViewModel, GeofencingViolation>(vehicle, service) {

    /**
     * Counts active SDK definitions and is recomputed whenever the service's list changes. A null
     * list gives 0, and three definitions with two active give 2.
     */
    val enabledCount: ValueBindable<Int> = dependentBindable(service.definitionList) {
        countEnabledDefinitions(service)
    }
    /**
     * Recomputed on vehicle capability changes rather than list changes, it reports the same value
     * that buildUiState uses as the active-definition limit.
     */
    val maxCount: ValueBindable<Int> = computedBindable(vehicle.capabilities) {
        getMaxDefinitionCount(service)
    }

    /**
     * Rebuilt from the SDK list on each change, and a null list yields an empty list.
     */
    val originalDefinitions = computedBindable(service.definitionList) { loadDefinitions(service, this) }
    /**
     * Seeded once from the originals' value at construction; edits change this list and leave
     * originalDefinitions as loaded.
     */
    val editableDefinitions: MutableBindable<List<GeofencingDefinitionViewModel>> =
        mutableBindableOf(originalDefinitions.value)
    val uiStateBindable = computedBindable(editableDefinitions) { buildUiState(this, service) }
    val tabContent: AlertTabContent = AlertTabContent(
        R.string.geofencing_title.localizedString(),
            R.string.geofencing_instruction.localizedString(),
            R.string.geofencing_create_button.localizedString())
    val permissionsViewModel = PermissionsViewModel(PermissionsViewModel.Permission.LOCATION)

    /**
     * Kotlin runs initializers in declaration order, so placing this after the properties ensures
     * every bindable above exists when initialize runs.
     */
    init {
        initialize()
    }

    companion object {
        private fun countEnabledDefinitions(service: GeofencingService): Int {
            val definitions = service.definitionList.value
            return definitions?.definitions?.count { it.isActive } ?: 0
        }

        private fun getMaxDefinitionCount(service: GeofencingService): Int {
            return service.firstParameterValue
        }

        private fun loadDefinitions(service: GeofencingService, model: GeofencingViewModel): List<GeofencingDefinitionViewModel> {
            val definitions = service.definitionList.value
            return definitions?.let {
                model.viewModels(it)
            } ?: emptyList()
        }

        private fun buildUiState(
                model: GeofencingViewModel,
                service: GeofencingService): AlertTabUIState<GeofencingDefinitionViewModel> {
            return AlertTabUIState(
                    isModified = model.originalDefinitions.value != model.editableDefinitions.value,
                    isListEmpty = model.editableDefinitions.value.isEmpty(),
                    definitionsToShow = model.editableDefinitions.value,
                    maximumProfileCount = service.secondParameterValue,
                    maximumActiveProfileCount = service.firstParameterValue,
                    canAddMoreDefinitions = model.editableDefinitions.value.size < service.secondParameterValue,
                    canActivateMoreDefinitions = model.editableDefinitions.value.count { it.isEnabled } < service.firstParameterValue
            )
        }

        /**
         * Converts the edited list, not the originals, to SDK definitions and submits the whole
         * list through setDefinitionList. Completion receives null on success or the MBBError.
         */
        private fun sendDefinitionsRequest(model: GeofencingViewModel, completion: (MBBError?) -> Unit) {
            val service = model.requireService().alertService
            val currentOriginalDefinitions = model.editableDefinitions.value

            val sdkServiceDefinitionList = currentOriginalDefinitions.map {
                it.toGeofencingDefinition()
            }

            service.setDefinitionList(sdkServiceDefinitionList) { completion(it.getErrorOrNull()) }
        }
    }

    /**
     * The default name is formatted with the next ordinal, so with two existing definitions a new
     * one is numbered 3.
     */
    override fun createDefinition() = GeofencingDefinitionViewModel(
            name = R.string.geofencing_default_name.localizedString(editableDefinitions.value.size + 1)
    )

    /**
     * Limits are checked locally before any request, and the result is null on success or an
     * AlertsError for the first failure.
     */
    override suspend fun sendDefinitions(): AlertsError? {
        val maximumProfileCount = uiStateBindable.value.maximumProfileCount

        // With a limit of 5 and 6 edited definitions, this returns MaximumProfileCountExceeded
        // without sending anything.
        if (editableDefinitions.value.count() > maximumProfileCount) {
            return AlertsError.MaximumProfileCountExceeded(maximumProfileCount)
        }

        val activatedDefinitionCount = editableDefinitions.value.
            count { definition -> definition.isEnabled }

        if (activatedDefinitionCount > uiStateBindable.value.maximumActiveProfileCount) {
            return AlertsError.MaximumActiveProfileCountExceeded(uiStateBindable.value.maximumActiveProfileCount)
        }

        // Suspends until the SDK completion fires, bridging the callback API into this coroutine.
        val error = awaitCallback<MBBError?> { sendDefinitionsRequest(this, it) }

        return error?.let {
            AlertsError.RequestError(it)
        }
    }

    override fun showDetailsFragment(
            uiPresenting: UIPresenting,
            definition: GeofencingDefinitionViewModel,
            isNewDefinition: Boolean) {

        // The editor receives the current list and activation allowance as values read now, and
        // routes its changes back through performDefinitionsOperation.
        val viewModel =
            GeofencingDefinitionEditingViewModel(
                definition,
                editableDefinitions.value,
                ::performDefinitionsOperation,
                uiStateBindable.value.canActivateMoreDefinitions,
                vehicle,
                navigationContext
            )
        uiPresenting.pushFragment(
                GeofencingEditingFragment.newInstance(
                        editingViewModel = viewModel,
                        isNewDefinition = isNewDefinition)
        )
    }

    override fun dependencies(): Set<Bindable> = setOf(requireService().definitionList)

    override fun provideDefinitions() = editableDefinitions

    override fun provideVisibleDefinitions() = originalDefinitions

    override fun provideTabUiState() = uiStateBindable

    override fun provideTabContent() = tabContent

    /**
     * map keeps order, so view model positions match the service list.
     */
    fun viewModels(definitionList: GeofencingDefinitionList) =
        definitionList.definitions.map {
            it.toGeofencingDefinitionViewModel()
        }
}
