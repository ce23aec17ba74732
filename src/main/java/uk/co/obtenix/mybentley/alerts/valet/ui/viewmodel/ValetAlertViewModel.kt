/*
 * Drives the valet alert tab, which holds at most one definition. The service's alertDefinition
 * feeds definitionList, an editable copy in mutableDefinitions, and a tab UI state derived from
 * that copy. showDetailsFragment opens an editor on the copy, and sendDefinitions saves its first
 * entry and then requests the stored definition again.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindable
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.mutableBindable
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.alerts.valet.data.ValetAlertService
import uk.co.obtenix.mybentley.alerts.valet.ui.ValetAlertEditingFragment
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.util.kotlin.localizedText
import uk.co.obtenix.mybentley.vehicle.Vehicle

class ValetAlertViewModel(vehicle: Vehicle, service: ValetAlertService, private val navigationContext: NavigationContext): AlertsViewModel<ValetAlertService, ValetAlertDefinitionViewModel, ValetAlertViolation>(
    vehicle,
    service,
) {
    /**
     * Gives 0 when the service holds no definition and 1 when it does, and is exposed as
     * definitionCountBindable.
     */
    private val hasDefinition = bindableOf(service.definitionList) {
        if (service.definitionList.value == null) 0 else 1
    }

    private val maxDefinitions = bindable {
        1
    }

    private val definitionList = bindable(service.definitionList) {
        // Wraps the service's single definition in a one-element list, or gives an empty list when
        // there is none; each recomputation builds a fresh view model.
        service.definitionList.value?.fromApiDefinition()?.let { listOf(it) } ?: emptyList()
    }

    /**
     * Seeded from definitionList's value at construction, so later edits change only this copy
     * while definitionList keeps following the service.
     */
    private val mutableDefinitions = mutableBindable(definitionList.value)

    private val tabUiState = bindable(
        mutableDefinitions
    ) {
        val viewModels = mutableDefinitions.value
        // none() is true for an empty list, so with no definitions or only disabled ones another
        // definition may be activated.
        val isAllDeactivated = viewModels.none { it.isEnabled }
        // isModified compares the lists element by element with equals, so a different speed limit
        // or isNew flag marks the tab as modified.
        AlertTabUIState(
            isModified = definitionList.value != mutableDefinitions.value,
            isListEmpty = viewModels.isEmpty(),
            definitionsToShow = viewModels,
            maximumProfileCount = 1,
            maximumActiveProfileCount = 1,
            canAddMoreDefinitions = viewModels.isEmpty(),
            canActivateMoreDefinitions = isAllDeactivated,
        )
    }

    private val tabContent = AlertTabContent(
        localizedText(R.string.valet_alert_title),
        localizedText(R.string.valet_alert_description),
        localizedText(R.string.valet_alert_info),
    )

    override fun provideTabContent() = tabContent

    override fun provideDefinitions(): MutableBindable<List<ValetAlertDefinitionViewModel>> = mutableDefinitions

    override fun provideVisibleDefinitions(): ValueBindable<List<ValetAlertDefinitionViewModel>> = definitionList

    override fun provideTabUiState(): ValueBindable<AlertTabUIState<ValetAlertDefinitionViewModel>> = tabUiState

    val definitionCountBindable: ValueBindable<Int>
        get() = hasDefinition

    override fun dependencies(): Set<Bindable> = setOf(service.definitionList)

    override fun showDetailsFragment(
        uiPresenting: UIPresenting,
        definition: ValetAlertDefinitionViewModel,
        isNewDefinition: Boolean,
    ) {
        // The editor gets the current edited list, performDefinitionsOperation as its operation
        // callback, and its activation permission from the current tab state.
        val viewModel = ValeAlertDefinitionEditingViewModel(
            definition = definition,
            alertDefinitions = mutableDefinitions.value,
            performDefinitionsOperation = ::performDefinitionsOperation,
            canActivateMoreDefinitions = tabUiState.value.canActivateMoreDefinitions,
            vehicle,
            navigationContext = navigationContext,
        )
        uiPresenting.pushFragment(ValetAlertEditingFragment.newInstance(
            editingViewModel = viewModel,
            isNewDefinition = isNewDefinition,
        ))
    }

    override fun createDefinition(): ValetAlertDefinitionViewModel = ValetAlertDefinitionViewModel()

    companion object {

        private fun requestDefinitions(
            model: ValetAlertViewModel,
            completion: (MBBError?) -> Unit) {
            // The error, or null, passed to this completion is what awaitRequestDefinitions
            // returns.
            model.viewModelScope.launch { completion(model.service.alertService.awaitReport().getErrorOrNull()) }
        }

        private fun saveDefinition(
            model: ValetAlertViewModel,
            definitionViewModel: ValetAlertDefinitionViewModel,
            completion: (MBBError?) -> Unit
        ) {
            model.service.alertService.setDefinition(
                definition = definitionViewModel.toApiDefinition(),
                completion = {
                    val error = it.getErrorOrNull()
                    // Set only once setDefinition has completed without an error.
                    if (error == null) {
                        definitionViewModel.isNew = false
                    }
                    completion(error)
                }
            )
        }
    }

    init {
        // Runs after the bindable properties above exist, because init blocks and property
        // initializers run in declaration order.
        initialize()
    }

    /**
     * awaitCallback suspends until the completion is called, then returns the value it was given.
     */
    suspend fun awaitRequestDefinitions(): MBBError? = awaitCallback { requestDefinitions(this, it) }

    suspend fun awaitSaveDefinition(definitionViewModel: ValetAlertDefinitionViewModel): MBBError? =
        awaitCallback { saveDefinition(this, definitionViewModel, it) }


    /**
     * Valet only has one definition.
     */
    override suspend fun sendDefinitions(): AlertsError? {
        /**
         * The first definition in the list is the one that is sent.
         */
        mutableDefinitions.value.firstOrNull()?.let { valetAlertDefinitionViewModel ->
            val error = awaitSaveDefinition(valetAlertDefinitionViewModel)
            // With an empty list the save is skipped, and only the request below runs.
            if (error != null) {
                // Returning here means nothing is requested after a failed save.
                return AlertsError.RequestError(error)
            }
        }

        /**
         * Afterwards the current definition is requested again.
         */
        return awaitRequestDefinitions()?.let { AlertsError.RequestError(it) }
    }
}
