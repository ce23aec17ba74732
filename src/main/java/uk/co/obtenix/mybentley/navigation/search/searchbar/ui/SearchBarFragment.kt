/*
 * The navigation tab's resting screen over the map: a search field that opens the full search when
 * tapped, the map buttons, and the POI bottom sheet of the current selection. The view model comes
 * from newInstance and observes this fragment's lifecycle. The map fragment it is given gets the
 * screen's visible rectangle and, once the map is ready, drives the map buttons. When the search
 * screen opens or closes, the shared search views move between the two screens.
 */
package uk.co.obtenix.mybentley.navigation.search.searchbar.ui

import android.content.Context
import android.os.Bundle
import android.transition.ChangeBounds
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentMapSearchBarBinding
import uk.co.obtenix.mybentley.navigation.detailcard.POIBottomSheetHelper
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.map.ui.MapButtonController
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment
import uk.co.obtenix.mybentley.navigation.search.ui.MapSearchFragment
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import uk.co.obtenix.mybentley.navigation.ui.createVisibleRectDelegate

class SearchBarFragment : AppViewModelFragment<SearchBarViewModel>() {

    private var binding: FragmentMapSearchBarBinding? = null
    private var mapFragment: MapFragment<*, *, *>? = null
    private var mapButtonController: MapButtonController? = null
    private var poiBottomSheetHelper: POIBottomSheetHelper? = null
    private var visibleRectDelegate: MapFragment.VisibleRectDelegate? = null
    /** Queued on the map until it is ready; onDestroyView removes it so it never runs for a gone view. */
    private var mapReadyCallback: ((MapController<*>) -> Unit)? = null

    override val title: String = formatString(R.string.navigation_title)

    companion object {
        fun newInstance(viewModel: SearchBarViewModel): SearchBarFragment =
            SearchBarFragment().also { it.viewModel = viewModel }
    }

    fun setMapFragment(mapFragment: MapFragment<*, *, *>?) {
        this.mapFragment = mapFragment
        mapFragment?.setVisibleRectDelegate(visibleRectDelegate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMapSearchBarBinding.inflate(inflater, container, false)

        // The field only opens the search screen; typing happens there.
        binding.searchText.isFocusable = false
        binding.searchText.setOnClickListener { lifecycleScope.launch { viewModel.requestRefresh() } }

        poiBottomSheetHelper = POIBottomSheetHelper(
            viewModel.detailsCardViewModel,
            BottomSheetBehavior.from(binding.bottomFrame),
            lifecycleScope,
            this
        ).also { binding.bottomFrame.addView(it.createContentView(inflater, binding.bottomFrame)) }

        mapButtonController = MapButtonController(viewModel.mapViewViewModel)
        val mapReadyCallback: (MapController<*>) -> Unit = { controller ->
            mapButtonController?.bindToView(
                lifecycleOwner = viewLifecycleOwner,
                mapTransformWrapper = controller.transformWrapper,
                mapButtonsBinding = binding.mapButtons,
                mapTopButtonsBinding = binding.topMapButtons
            )
        }
        this.mapReadyCallback = mapReadyCallback
        mapFragment?.whenMapReady(mapReadyCallback)

        visibleRectDelegate = createVisibleRectDelegate(binding.visibleRectView)
        mapFragment?.setVisibleRectDelegate(visibleRectDelegate)

        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From here the sheet follows the selected point, as the search screen's does: a tapped
        // marker shows its card.
        poiBottomSheetHelper?.onCollapsed()
    }

    override fun onDestroyView() {
        mapReadyCallback?.let { mapFragment?.removeMapReadyCallback(it) }
        mapReadyCallback = null
        mapButtonController?.clearBindings()
        visibleRectDelegate = null
        binding = null
        super.onDestroyView()
    }

    /**
     * The search bar's views move into the search screen opening in the same container.
     */
    fun addEnterTransitions(context: Context, target: Fragment, transaction: FragmentTransaction) {
        target.sharedElementEnterTransition = ChangeBounds()
        binding?.let {
            transaction.addSharedElement(it.constraintLayout, context.getString(R.string.transition_name_search_container))
                .addSharedElement(it.searchText, context.getString(R.string.transition_name_search_term))
                .addSharedElement(it.imageView, context.getString(R.string.transition_name_search_icon))
        }
    }

    /**
     * The search screen's views move back into this bar when the search closes.
     */
    fun addExitTransitions(context: Context, from: MapSearchFragment, transaction: FragmentTransaction) {
        sharedElementEnterTransition = ChangeBounds()
        from.applySharedElementTransition(context, transaction)
    }
}
