/*
 * Presents a vehicle's speed alert definitions as a tab of editable profiles and sends the edited
 * list back through the speed alert service. The service's definition list feeds
 * visibleDefinitions, which caps its length and may append a disabled default entry. The editable
 * definitions list starts as a copy of that result, and tabUiState derives the shown entries,
 * flags and limits from it, leaving zero-speed entries out. showDetailsFragment opens the editor
 * over the shown entries with a save callback, and sendDefinitions checks the edited list against
 * service.maxLevel (total) and service.minLevel (active) before pushing it.
 */
package uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.derivedBindable
import de.ixmevex.bindables.mutableBindableOf
import technology.cariad.cat.mbb.alerts.SpeedAlertDefinitionList
import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.speed.data.SpeedAlertService
import uk.co.obtenix.mybentley.alerts.speed.ui.SpeedAlertEditingFragment
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.getStringResource
import uk.co.obtenix.mybentley.vehicle.Vehicle
import java.time.DayOfWeek
import java.time.LocalTime
import technology.cariad.cat.mbb.alerts.SpeedAlertService as MBBSpeedAlertService

open class SpeedAlertViewModel(
    vehicle: Vehicle,
    service: SpeedAlertService,
) :
    AlertsViewModel<SpeedAlertService, SpeedAlertDefinitionViewModel, SpeedAlertViolation>(vehicle, service) {

    /**
     * Counts active definitions straight from the service's list, so local edits do not change it;
     * a missing list or missing definitions gives 0.
     */
    open val enabledCount: ValueBindable<Int> = derivedBindable(service.definitionList) {
        service.definitionList.value?.definitions?.count { it?.isActive == true } ?: 0
    }

    /**
     * Recomputed when the vehicle capabilities change, but the value always comes from
     * service.minLevel, the same limit tabUiState reports as the maximum active profile count.
     */
    open val maximumActiveCount: ValueBindable<Int> = computedBindable(vehicle.capabilities) {
        service.minLevel
    }

    /**
     * Re-derived whenever the service publishes a new definition list.
     */
    private val visibleDefinitions: ValueBindable<List<SpeedAlertDefinitionViewModel>> =
        computedBindable(service.definitionList) {
            loadVisibleDefinitions()
        }

    /**
     * Holds only the value visibleDefinitions has at construction and does not follow later
     * service updates by itself.
     */
    private val definitions: MutableBindable<List<SpeedAlertDefinitionViewModel>> =
        mutableBindableOf(visibleDefinitions.value)

    /**
     * Only changes in definitions trigger a recompute; visibleDefinitions is read without being a
     * dependency.
     */
    private val tabUiState: ValueBindable<AlertTabUIState<SpeedAlertDefinitionViewModel>> =
        computedBindable(definitions) {
            val trueDefinitions = definitions.value.filter { !it.isZeroSpeed() }
            val visibleTrueDefinitions =
                visibleDefinitions.value.filter { !it.isZeroSpeed() }
            // hasMoreProfiles is true when the edited non-zero-speed list differs from the
            // service-derived one. The two "can" flags count every entry, zero-speed ones
            // included, while the shown list excludes them.
            AlertTabUIState(
                isModified = visibleTrueDefinitions != trueDefinitions,
                isListEmpty = trueDefinitions.isEmpty(),
                definitionsToShow = trueDefinitions,
                maximumProfileCount = service.maxLevel,
                maximumActiveProfileCount = service.minLevel,
                canAddMoreDefinitions = definitions.value.size < service.maxLevel,
                canActivateMoreDefinitions = definitions.value.count { it.isEnabled } < service.minLevel
            )
        }

    private val tabContent: AlertTabContent = AlertTabContent(
        getStringResource(R.string.speed_alerts_tab_title),
        getStringResource(R.string.speed_alerts_tab_description),
        getStringResource(R.string.speed_alerts_tab_empty_text)
    )

    /**
     * Casts the MBB service on each recompute; when this is false, sendDefinitions returns without
     * sending anything.
     */
    private val definitionsSupported: ValueBindable<Boolean> = computedBindable(vehicle.capabilities) {
        service.alertService.canSetDefinitions()
    }

    /**
     * Read once at construction, so later capability changes do not update it.
     */
    val addDefaultEnabled: ValueBindable<Boolean> = bindableOf(value = service.hasAlertCapability)

    init {
        initialize()
    }

    override fun dependencies() = setOf(
        service.definitionList
    )

    final override fun provideDefinitions(): MutableBindable<List<SpeedAlertDefinitionViewModel>> {
        return definitions
    }

    override fun provideTabContent(): AlertTabContent {
        return tabContent
    }

    final override fun provideVisibleDefinitions(): ValueBindable<List<SpeedAlertDefinitionViewModel>> {
        return visibleDefinitions
    }

    override fun provideTabUiState(): ValueBindable<AlertTabUIState<SpeedAlertDefinitionViewModel>> {
        return tabUiState
    }

    /**
     * Numbers the new profile after the shown entries: with 2 shown, the name resource receives 3.
     */
    override fun createDefinition(): SpeedAlertDefinitionViewModel {
        return SpeedAlertDefinitionViewModel(
            name = getStringResource(
                R.string.speed_alerts_profile_name,
                provideTabUiState().value.definitionsToShow.size + 1
            )
        )
    }

    override fun showDetailsFragment(
        uiPresenting: UIPresenting,
        definition: SpeedAlertDefinitionViewModel,
        isNewDefinition: Boolean
    ) {
        // The editor gets the current shown entries and may save all of them through
        // performDefinitionsOperation; canActivateMoreDefinitions is the activation allowance at the moment
        // the editor opens.
        val editingViewModel = SpeedAlertDefinitionEditingViewModel(
            definition = definition,
            alertDefinitions = provideTabUiState().value.definitionsToShow,
            performDefinitionsOperation = ::performDefinitionsOperation,
            canActivateMoreDefinitions = provideTabUiState().value.canActivateMoreDefinitions,
        )
        uiPresenting.pushFragment(
            SpeedAlertEditingFragment.newInstance(editingViewModel, isNewDefinition)
        )
    }

    fun loadVisibleDefinitions(): List<SpeedAlertDefinitionViewModel> {
        val definitionViewModels =
            service.definitionList.value?.viewModels() ?: emptyList()
        // Keeps at most service.maxLevel entries from the front: 7 definitions with maxLevel 5
        // keep the first 5.
        val visibleDefinitions = if (definitionViewModels.size > service.maxLevel) {
            definitionViewModels.subList(0, service.maxLevel)
        } else {
            definitionViewModels
        }
        // Append a disabled default definition when no zero-speed definition is shown
        val addDefaultItem =
            service.hasAlertCapability && visibleDefinitions.all { !it.isZeroSpeed() }
        return if (addDefaultItem) {
            visibleDefinitions + createDefaultDefinition()
        } else {
            visibleDefinitions
        }
    }

    fun SpeedAlertDefinitionList.viewModels(): List<SpeedAlertDefinitionViewModel> {
        return definitions.mapNotNull { it?.toSpeedAlertDefinitionViewModel() }
    }

    /**
     * Returns null both on success and when definitions are not supported. Otherwise it returns
     * the first limit error found, or the request error wrapped as RequestError.
     */
    override suspend fun sendDefinitions(): AlertsError? {
        if (!definitionsSupported.value) {
            return null
        }
        // Drops disabled zero-speed entries, such as an unused default, and writes the result back
        // into definitions before the limit checks, so the list stays filtered even if a check
        // then fails.
        definitions.value = definitions.value.filter { it.isEnabled || !it.isZeroSpeed() }
        val maximumProfileCount = provideTabUiState().value.maximumProfileCount
        // Uses maxLevel through the tab state: with a limit of 5, a sixth remaining entry stops
        // the send.
        if (definitions.value.size > maximumProfileCount) {
            return AlertsError.MaximumProfileCountExceeded(maximumProfileCount)
        }
        val activeCount = definitions.value.count { it.isEnabled }
        if (activeCount > provideTabUiState().value.maximumActiveProfileCount) {
            return AlertsError.MaximumActiveProfileCountExceeded(provideTabUiState().value.maximumActiveProfileCount)
        }
        // Suspends until the MBB completion is invoked; a non-null MBBError becomes RequestError,
        // and null means the definitions were accepted.
        return awaitCallback<MBBError?> { completion ->
            service.alertService.setDefinitions(
                definitions = definitions.value.map { it.toSpeedAlertDefinition() },
                completion = { completion(it.getErrorOrNull()) }
            )
        }?.let { AlertsError.RequestError(it) }
    }

    /**
     * Builds the placeholder entry: a speed limit of 0, disabled, named from the default profile
     * resource with the argument 1.
     */
    fun createDefaultDefinition(): SpeedAlertDefinitionViewModel {
        val defaultProfileName = getStringResource(R.string.alerts_default_profile_name, 1)
        return SpeedAlertDefinitionViewModel(defaultProfileName).apply {
            speedLimit = 0.0
            isEnabled = false
            // The schedule covers every day of the week from 00:00 to 23:59.
            schedule = AlertDefinitionViewModel.Schedule.Periodic(
                AlertDefinitionViewModel.PeriodicDateInterval(
                    null,
                    LocalTime.of(0, 0),
                    LocalTime.of(23, 59),
                    1,
                    DayOfWeek.entries.toSet()
                )
            )
        }
    }
}
