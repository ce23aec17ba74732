/*
 * Base editing view model for one alert definition. The edited name lives in Compose state apart
 * from the definition and reaches it only through applyName. Add, remove and notify are handed,
 * with the operation kind, to the callback supplied by the owner. alertDefinitions is the list
 * used to check that the name is unique.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class AlertDefinitionEditingViewModel<DefinitionType: AlertDefinitionViewModel>(
    definition: DefinitionType,
    alertDefinitions: List<AlertDefinitionViewModel>,
    performDefinitionsOperation: (
        definition: AlertDefinitionViewModel,
        operation: AlertsViewModel.DefinitionsOperation
    ) -> Unit,
    canActivateMoreDefinitions: Boolean
) : AndroidViewModel() {
    internal val definition: DefinitionType
    internal val alertDefinitions: List<AlertDefinitionViewModel>
    private val performDefinitionsOperation: (
        definition: AlertDefinitionViewModel,
        operation: AlertsViewModel.DefinitionsOperation
    ) -> Unit
    private val canActivateMoreDefinitions: Boolean

    private val name = mutableStateOf(definition.name)
    /**
     * Derived once from the initial name here; afterwards updateName keeps it in step.
     */
    private val nameNotEmpty = mutableStateOf(!name.value.isNullOrEmpty())

    init {
        this.definition = definition
        this.alertDefinitions = alertDefinitions
        this.performDefinitionsOperation = performDefinitionsOperation
        this.canActivateMoreDefinitions = canActivateMoreDefinitions
    }

    fun addDefinition() {
        // When no more definitions may be active, the new one is added disabled.
        definition.isEnabled = canActivateMoreDefinitions
        performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.ADD)
    }

    open fun applyName() {
        definition.name = name.value
    }

    fun getName(): String? = name.value

    fun isNameUnique(): Boolean {
        val duplicateDefinitions = alertDefinitions.filter { it.name == getName() }
        return when {
            duplicateDefinitions.isEmpty() -> true
            // Identity check: when editing an existing definition, its single match is itself,
            // which still counts as unique; a null edited name matches every definition whose name
            // is null.
            duplicateDefinitions.size == 1 && duplicateDefinitions.first() === definition -> true
            else -> false
        }
    }

    open fun isNameNotEmpty(): Boolean = nameNotEmpty.value

    fun notifyDefinitionChanged() {
        performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.NOTIFY)
    }

    fun removeDefinition() {
        performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.REMOVE)
    }

    private fun setName(name: String?) {
        this.name.value = name
    }

    /**
     * Open so subclasses can change how the empty-name flag is stored; updateName always goes
     * through it.
     */
    open fun setNameNotEmpty(value: Boolean) {
        nameNotEmpty.value = value
    }

    fun updateName(name: String?) {
        setName(name)
        setNameNotEmpty(!getName().isNullOrEmpty())
    }
}
