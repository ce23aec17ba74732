/*
 * Presents curfew alerts as the zero-speed definitions of the speed alert view model, and reuses
 * its loading, saving and definition operations. The tab state is rebuilt from the current and
 * saved definition lists. New entries are created with speed 0.0 and disabled. Editing opens
 * modally, with an editing view model whose operations are routed back to
 * performDefinitionsOperation. Loading starts as soon as the view model is constructed.
 */
package uk.co.obtenix.mybentley.alerts.curfew.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.curfew.ui.CurfewAlertEditingFragment
import uk.co.obtenix.mybentley.alerts.speed.data.SpeedAlertService
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

class CurfewAlertViewModel(
    vehicle: Vehicle,
    service: SpeedAlertService
) : SpeedAlertViewModel(vehicle, service) {

    // Curfew alerts are the zero-speed definitions of the speed alert service
    private val _uiState = computedBindable(provideDefinitions()) {
        // hasChanges compares only the curfew subsets, element by element and in order, so a
        // changed speed alert alone does not flag this tab. canAddDefinitions counts every
        // definition, speed alerts included, against service.maxLevel. For example, with a
        // maxLevel of 4, two speed alerts and one curfew give 3 < 4, so adding is allowed.
        AlertTabUIState(
            isModified = provideDefinitions().value.filter { it: SpeedAlertDefinitionViewModel -> it.isZeroSpeed() } != provideVisibleDefinitions().value.filter { it: SpeedAlertDefinitionViewModel -> it.isZeroSpeed() },
            isListEmpty = provideDefinitions().value.filter { it: SpeedAlertDefinitionViewModel -> it.isZeroSpeed() }.isEmpty(),
            definitionsToShow = provideDefinitions().value.filter { it: SpeedAlertDefinitionViewModel -> it.isZeroSpeed() },
            maximumProfileCount = service.maxLevel,
            maximumActiveProfileCount = service.minLevel,
            canAddMoreDefinitions = provideDefinitions().value.size < service.maxLevel,
            canActivateMoreDefinitions = (provideDefinitions().value.count { it: SpeedAlertDefinitionViewModel -> it.isEnabled } < service.minLevel)
        )
    }

    private val _tabContent = AlertTabContent(
        getStringWithArgs(R.string.curfew_alert_tab_title),
        getStringWithArgs(R.string.curfew_alert_tab_description),
        getStringWithArgs(R.string.curfew_alert_new_alert)
    )

    override fun provideTabUiState() = _uiState

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so _uiState and
     * _tabContent already exist when loading starts.
     */
    init {
        initialize()
    }

    /**
     * The default name is numbered one past the curfews currently shown, so with two shown the new
     * one gets 3. Speed 0.0 is what makes it a curfew here, and it starts disabled so it adds
     * nothing to the enabled count.
     */
    override fun createDefinition() = SpeedAlertDefinitionViewModel(
        name = getStringWithArgs(R.string.curfew_alert_default_name, provideTabUiState().value.definitionsToShow.size + 1)
    )
        .apply {
            speedLimit = 0.0
            isEnabled = false
        }

    override fun provideTabContent() = _tabContent

    override fun showDetailsFragment(
        uiPresenting: UIPresenting,
        definition: SpeedAlertDefinitionViewModel,
        isNewDefinition: Boolean
    ) {
        // The editing view model gets definitionsToShow and canActivateMoreDefinitions as they are when the
        // fragment opens. It forwards each operation's own definition argument, not the captured
        // one, to this view model.
        uiPresenting.presentFragmentModally(
            CurfewAlertEditingFragment.newInstance(
                editingViewModel = SpeedAlertDefinitionEditingViewModel(
                    definition = definition,
                    alertDefinitions = provideTabUiState().value.definitionsToShow,
                    performDefinitionsOperation = { preference, operation ->
                        performDefinitionsOperation(definition = preference, operation = operation)
                    },
                    canActivateMoreDefinitions = provideTabUiState().value.canActivateMoreDefinitions
                ),
                isNewDefinition = isNewDefinition
            )
        )
    }
}
