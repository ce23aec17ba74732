/*
 * Keeps a detail card's list and selected POI in step with the map. Each POI list and selection
 * the map view model emits is stored and passed to selectPoi, which rebuilds selectedPois and
 * loads details and nearby addresses. An optional getter narrows the card's list for a selection;
 * without it the whole map list is used. Card actions go back the other way, asking the map view
 * model to select or zoom to a marker.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.FlowCollector
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel

open class POIDetailsCardViewModel(
    private val mapViewModel: MapViewViewModel,
    private val poiListForSelectionGetter: ((selectedPOIViewModel: POIViewModel) -> List<POIViewModel>?)?,
) : AndroidViewModel() {

    /**
     * Last list received from the map; it is the fallback candidate list and the allowed set in
     * filterPoisInList.
     */
    private var poiList: List<POIViewModel> = listOf()

    val selectedPois: MutableBindable<List<POIViewModel>> = mutableBindableOf(listOf())
    val selectedPoi: MutableBindable<POIViewModel?> = mutableBindableOf(null)

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        mapViewModel.onPOIViewModelsChanged(viewModelScope, FlowCollector { (poiViewModels, selectedPOIViewModel) ->
            poiList = poiViewModels
            // Runs after poiList is assigned, because the filter inside updateSelectedPois checks
            // membership against poiList.
            selectPoi(selectedPOIViewModel)
        })
    }

    /**
     * Called whenever the card opens.
     */
    fun onOpen() {
        selectedPoi.value?.let {
            mapViewModel.zoomToMarker(it, false)
        }
    }

    /**
     * Called when the card closes.
     */
    fun onClose() {
        mapViewModel.setSelectedPOI(null)
    }

    private fun selectPoi(poiViewModel: POIViewModel?) {
        L.logDebug { "selectPOI() called with: poiViewModel = [$poiViewModel]" }
        // Keys are compared, so a repeat of the current POI does nothing; two nulls also match and
        // return early.
        if (selectedPoi.value?.key == poiViewModel?.key) return
        // A null selection leaves selectedPois as it was and only clears selectedPoi.
        poiViewModel?.let { updateSelectedPois(it) }
        selectedPoi.value = poiViewModel
        selectedPoi.value?.let { refreshSelectedAndNeighbours(selectedPois.value, it) }
    }

    fun updateSelectedPois(poiViewModel: POIViewModel) = poiViewModel.let { selectedPOI ->
        L.logDebug { "updatePOIList() called with: poiViewModel = [$selectedPOI]" }
        getPoiListForSelection(selectedPOI).run {
            filterPoisInList(this).also { L.logDebug { "updatePOIList() update selection = [$it]" } }
        }.run {
            // An empty result, or one equal to the current list, keeps the old list, so details
            // are not reloaded for an unchanged selection.
            if (isNotEmpty() && this != selectedPois.value) {
                selectedPois.value = toList()
                selectedPois.value.forEach {
                    it.loadPoiDetails()
                }
            }
        }
    }

    /**
     * Keeps the order of the given list; a null list gives an empty one.
     */
    fun filterPoisInList(poiListForSelection: List<POIViewModel>?): List<POIViewModel> = poiListForSelection?.filter {
        poiList.contains(it)
    } ?: listOf()

    /**
     * Open so a subclass can choose the candidates; with no getter, or when it returns null, every
     * POI from the map is a candidate.
     */
    open fun getPoiListForSelection(poiViewModel: POIViewModel) = poiListForSelectionGetter?.invoke(poiViewModel) ?: poiList

    fun refreshSelectedAndNeighbours(poiViewModels: List<POIViewModel>, selectedPOI: POIViewModel) {
        val selectedIndex = poiViewModels.indexOf(selectedPOI)
        if (selectedIndex >= 0) {
            poiViewModels[selectedIndex]?.loadPoiAddress()
            // Loads the selected POI's address and its neighbours' addresses; clamping at the ends
            // repeats an index, e.g. index 0 of 3 loads 0, 0 and 1.
            poiViewModels[(selectedIndex - 1).coerceAtLeast(0)]?.loadPoiAddress()
            poiViewModels[(selectedIndex + 1).coerceAtMost(poiViewModels.size - 1)]?.loadPoiAddress()
        }
    }

    fun selectPoiOnMap(selectedPoiViewModel: POIViewModel) {
        // Only POIs already on the card react; the map selection changes only when the key
        // differs, but the zoom always runs.
        if (selectedPoiViewModel in selectedPois.value) {
            if (selectedPoi.value?.key != selectedPoiViewModel.key) {
                mapViewModel.setSelectedPOI(selectedPoiViewModel)
            }
            mapViewModel.zoomToMarker(selectedPoiViewModel, false)
        }
    }
}
