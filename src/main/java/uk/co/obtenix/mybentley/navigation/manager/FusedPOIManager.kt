/*
 * Merges the points of interest of a changeable list of child managers into one state flow, in
 * list order. A change to a child's pois rebuilds the merged list only while no enabled child is
 * refreshing. A rebuild skipped this way is made up when the loading state goes from true to
 * false. Refreshes go only to enabled children, while availability and the merged list consider
 * every child. Adding or removing a manager re-subscribes to every child's pois.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.asBindable
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

/**
 * Is a point of interest manager providing a fused view of an arbitrary list
 * of point of interest managers. Therefore this will only be available when one of it's managers
 * are available. When a new element is added, or a manager is removed, elements will updated.
 */
abstract class FusedPOIManager<PointOfInterestType : PointOfInterest, POIManagerType : POIManager<PointOfInterestType>>(
    navigationContext: NavigationContext,
    poiManagers: List<POIManagerType>
) : POIManager<PointOfInterestType>(navigationContext) {

    override val serviceId: String = "FusedPOIManager"

    private val poiManagers = MutableStateFlow<List<POIManagerType>>(poiManagers)

    private var wasLoading: Boolean = false
    /**
     * wasLoading holds the previous loading value. For example, true followed by false triggers a
     * rebuild, while false followed by false does nothing.
     */
    private val onBindableChanged: () -> Unit = {
        if (loadingBindable.value.not() && wasLoading) {
            updateElements()
        }
        wasLoading = loadingBindable.value
    }

    private val loadingBindable = computedBindable(
        *poiManagers.map { it.refreshingBindable }.toTypedArray(),
        *poiManagers.map { it.enabledBindable }.toTypedArray()
    ) {
        // Disabled children are ignored here, so a disabled child that is refreshing does not hold
        // back updates.
        collectEnabledManagers().any { it.refreshingBindable.value }
    }

    private val elements = MutableStateFlow<List<PointOfInterestType>>(emptyList())
    override val pois = elements.asStateFlow()

    private val getPoiKey: (PointOfInterest) -> String = { it.key }

    private var poiManagersElementsJobs: List<Job> = emptyList()

    final override val refreshingBindable: ValueBindable<Boolean> get() = loadingBindable

    // Recomputing the enabled state also refreshes the fused elements.
    final override val enabledBindable = computedBindable(
        this.poiManagers.asBindable(),
        *poiManagers.map { it.enabledBindable }.toTypedArray()
    ) {
        updateElements()
        this.poiManagers.value.any { it.enabledBindable.value }
    }

    val managersFlow: MutableStateFlow<List<POIManagerType>>
        get() = poiManagers

    private val compoundRefreshable = object :
        CompoundRefreshable(
            "FusedPoiManager",
        ) {
        override fun getRefreshables() = collectEnabledManagers()
    }

    init {
        // The lambda reads loadingBindable only when its body runs, even though it is declared
        // earlier. Because wasLoading starts false, the first loading value can't cause a rebuild.
        loadingBindable.observe(callback = onBindableChanged)

        updateElements()

        observePoiManagers()
    }

    private fun updateElements() {
        elements.update { collectElements() }
    }

    fun observePoiManagers() {
        // Every emission of the manager list, including the current value that a StateFlow emits
        // first, subscribes again to each child's pois within this manager's scope.
        poiManagers.onEach { observePoiManagersElements() }.launchIn(this)
    }

    fun observePoiManagersElements() {
        poiManagersElementsJobs.forEach { it.cancel() }
        poiManagersElementsJobs = poiManagers.value.map { poiManager ->
            poiManager.pois.onEach {
                if (refreshingBindable.value.not()) {
                    updateElements()
                } else {
                    L.logDebug { "observePoiManagersElements: Ignore updateElements since childs are still refreshing" }
                }
            }.launchIn(this)
        }
    }

    fun addManager(poiManager: POIManagerType) {
        poiManagers.update {
            // List plus appends the manager even if it is already in the list.
            it + poiManager
        }

        enabledBindable.addDependency(poiManager.enabledBindable)
        // Notified at once, so a manager that is still refreshing when added counts as loading and
        // the rebuild skipped meanwhile is made up when it ends.
        loadingBindable.addDependency(poiManager.refreshingBindable, notifyOnRegister = true)
        loadingBindable.addDependency(poiManager.enabledBindable)
    }

    fun removeManager(poiManager: POIManagerType) {
        poiManagers.update {
            // List minus drops only the first matching entry.
            it - poiManager
        }

        enabledBindable.removeDependency(poiManager.enabledBindable)
        loadingBindable.removeDependency(poiManager.refreshingBindable)
        loadingBindable.removeDependency(poiManager.enabledBindable)
    }

    fun collectElements(): List<PointOfInterestType> {

        // For children A with [a1, a2] and B with [b1], this returns [a1, a2, b1]. Disabled
        // children are included.
        return poiManagers.value.flatMap { it.pois.value }
    }

    fun collectEnabledManagers(): List<POIManagerType> = poiManagers.value.filter { it.enabledBindable.value }

    override suspend fun refresh2(
        refreshTrigger: RefreshTrigger
    ): RefreshResult {
        // The compound refreshable gets its refreshables from collectEnabledManagers, so it
        // refreshes only the children that are enabled at the moment it asks for them.
        return compoundRefreshable.refresh2(refreshTrigger)
    }

    override val isAvailable: Boolean
        get() = poiManagers.value.any { it.isAvailable }

    companion object
}
