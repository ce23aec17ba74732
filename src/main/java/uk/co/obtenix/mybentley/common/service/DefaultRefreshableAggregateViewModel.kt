/*
 * Combines child refreshable view models into one. A refresh runs all children in parallel and
 * always proceeds. Loading and refreshing are true if any child's flag is true, and the error is
 * the first non-null child error. Children are registered after construction through addModels,
 * which both grows the list and wires the child's bindables into the aggregate bindables.
 */
package uk.co.obtenix.mybentley.common.service

import de.ixmevex.bindables.DefaultGetValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.observables.ErrorBindable
import uk.co.obtenix.mybentley.observables.createErrorBindable
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableDelegate

open class DefaultRefreshableAggregateViewModel : AndroidViewModel(), RefreshableViewModel, RefreshableDelegate {
    val models = mutableListOf<RefreshableViewModel>()

    /**
     * The condition always returns Refresh, so a trigger is never skipped.
     */
    override val delegate = object : CompoundRefreshable(
        javaClass.simpleName + " CompoundRefreshable",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        { alwaysRefresh(it) }
    ) {
        // The getter reads the live list, so children added later by addModels are included in the
        // next refresh.
        override fun getRefreshables() = this@DefaultRefreshableAggregateViewModel.models
    }

    /**
     * models is empty at construction, so these start with no sources. addModels attaches each
     * child's bindable later.
     */
    override val errorState: ErrorBindable =
        createErrorBindable(*models.map { it.errorState }.toTypedArray()) { collectFirstError(this) }
    override val refreshingState: DefaultGetValueBindable<Boolean> =
        computedBindable(*models.map { it.refreshingState }.toTypedArray()) { anyRefreshing(this) }
    override val loadingState: DefaultGetValueBindable<Boolean> =
        computedBindable(*models.map { it.loadingState }.toTypedArray()) { anyLoading(this) }

    companion object {
        private fun anyRefreshing(model: DefaultRefreshableAggregateViewModel) =
            model.models.any { it.refreshingState.value }

        private fun anyLoading(model: DefaultRefreshableAggregateViewModel): Boolean =
            model.models.any { it.loadingState.value }

        /**
         * Scans the children in insertion order. With children A (null), B (e1) and C (e2), the
         * result is e1. It is null when no child has an error.
         */
        private fun collectFirstError(model: DefaultRefreshableAggregateViewModel): SDKError? =
            model.models.mapNotNull { it.errorState.value }.firstOrNull()

        private fun alwaysRefresh(it: RefreshTrigger): ConditionResult = ConditionResult.Refresh
    }

    /**
     * Null arguments are skipped. Each model is added to the list before its bindables are
     * attached, so any recomputation that reads models already sees it.
     */
    protected fun addModels(vararg refreshableViewModels: RefreshableViewModel?) {
        refreshableViewModels.filterNotNull().forEach { model ->
            models.add(model)
            errorState.addDependency(model.errorState).also { errorState.recompute() }
            refreshingState.addDependency(model.refreshingState).also { refreshingState.recompute() }
            loadingState.addDependency(model.loadingState).also { loadingState.recompute() }
        }
    }
}
