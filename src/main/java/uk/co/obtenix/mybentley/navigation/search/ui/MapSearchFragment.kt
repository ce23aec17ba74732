/*
 * Runs the map search screen: a search field, a swipe-to-delete result list and a POI bottom sheet
 * over a map fragment supplied from outside. The screen switches between a list mode and a map
 * mode. Typed text is debounced and passed to the view model, whose result and category bindables
 * refresh the adapter. A POI emitted by the view model flips the screen into map mode. The map
 * fragment may be set before or after the view exists, so the visible-rect delegate is handed over
 * from both setMapFragment and onCreateView. Back presses are always consumed here.
 */
package uk.co.obtenix.mybentley.navigation.search.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.ixmevex.bindables.addLifecycleObserver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperCallback
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeleteItemDecoration
import uk.co.obtenix.mybentley.databinding.FragmentNavigationSearchBinding
import uk.co.obtenix.mybentley.navigation.detailcard.POIBottomSheetHelper
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.map.ui.MapButtonController
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.MapSearchViewModel
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import uk.co.obtenix.mybentley.navigation.ui.SharedElementTransitionFragment
import uk.co.obtenix.mybentley.navigation.ui.createVisibleRectDelegate
import uk.co.obtenix.mybentley.ui.itemdecoration.DividerItemDecoration
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.OnEditorEnterOrDonePressedListener
import uk.co.obtenix.mybentley.util.showKeyboard
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

class MapSearchFragment : AppViewModelFragment<MapSearchViewModel>(),
    SharedElementTransitionFragment {

    /**
     * Null until onCreateView has finished, so every use goes through ?. and calls made before the
     * view exists do nothing.
     */
    private var binding: FragmentNavigationSearchBinding? = null
    private var poiBottomSheetHelper: POIBottomSheetHelper? = null
    private var mapFragment: MapFragment<*, *, *>? = null
    private var mapButtonController: MapButtonController? = null
    /** Queued on the map until it is ready; onDestroyView removes it so it never runs for a gone view. */
    private var mapReadyCallback: ((MapController<*>) -> Unit)? = null
    /**
     * Built in onCreateView, so a map fragment set before the view exists first receives null and
     * gets the real delegate once the view is created.
     */
    private var visibleRectDelegate: MapFragment.VisibleRectDelegate? = null
    private var searchAdapter: SearchAdapter? = null
    /**
     * Assigned by addSearchAdapter, which onCreate runs, so it exists before setupRecyclerView
     * attaches it to the list.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set on every attach and cleared by the first resume that finds the search field, so the
     * keyboard is requested at most once per attach.
     */
    private var focusPending = false
    private var searchEditText: EditText? = null
    /**
     * Decides in onBackPressed whether back acts on the search text or on the bottom sheet.
     */
    private var showingMap = false

    companion object {
        /**
         * The view model is assigned before any lifecycle callback, which onCreate needs when it
         * registers the view model as an observer and builds the adapter.
         */
        fun newInstance(searchViewModel: MapSearchViewModel): MapSearchFragment {
            val fragment = MapSearchFragment()
            fragment.viewModel = searchViewModel
            return fragment
        }
    }

    /**
     * Forwards the current delegate right away; if the view does not exist yet, onCreateView sets
     * the delegate again once it is built.
     */
    fun setMapFragment(mapFragment: MapFragment<*, *, *>?) {
        this.mapFragment = mapFragment

        if (mapFragment != null) {
            mapFragment.setVisibleRectDelegate(visibleRectDelegate)
        }
    }

    /**
     * Reverts what showMap does: makes the field editable again and removes its click listener so
     * taps go back to normal text editing.
     */
    fun showList(showKeyboard: Boolean) {
        L.logDebug { "showList() called" }

        showingMap = false

        binding?.let { binding ->
            binding.secondFrame.visibility = View.VISIBLE
            binding.searchText.isFocusable = true
            binding.searchText.isFocusableInTouchMode = true
            binding.searchText.isClickable = false
            binding.searchText.setOnClickListener(null)

            if (showKeyboard) {
                binding.searchText.showKeyboard()
            }
        }
    }

    /**
     * The field stays visible but cannot take focus. A tap therefore does not start editing; it
     * runs showList(true), which returns to the list with the keyboard open.
     */
    fun showMap() {
        L.logDebug { "showMap() called" }

        showingMap = true

        binding?.let { binding ->
            binding.secondFrame.visibility = View.GONE
            binding.searchText.isFocusable = false
            binding.searchText.isFocusableInTouchMode = false
            binding.searchText.isClickable = true

            hideKeyboardFromFragment()

            binding.searchText.setOnClickListener { showList(true) }
        }
    }

    /**
     * Always returns true, so the host never handles back itself. In list mode with text "cafe",
     * one back press clears the text and stays. The next press finds no text, so hadText is false
     * and the search closes. In map mode the search closes unless handleBackPressed returns true;
     * a null binding or helper also closes it.
     */
    override fun onBackPressed(): Boolean {
        val handledInternally: Boolean? = if (!showingMap) {
            binding?.let { binding ->
                val hadText = binding.searchText.text.isNotEmpty()
                binding.searchText.text.clear()
                hadText
            }
        } else {
            poiBottomSheetHelper?.handleBackPressed()
        }

        if (handledInternally != true) {
            viewModel.closeSearch()
        }

        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        focusPending = true
    }

    /**
     * The view model observes the fragment's own lifecycle, not the view's, and the matching
     * removal happens in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addSearchAdapter()

        lifecycle.addObserver(viewModel)
    }

    /**
     * Each call builds a fresh adapter and a fresh touch helper that allows only left swipes, with
     * the adapter as the swipe state. The bindable observers read the searchAdapter field when
     * they fire, so they always refresh the most recently created adapter.
     */
    fun addSearchAdapter() {
        val searchAdapter = SearchAdapter(viewModel, this, this)
        this.searchAdapter = searchAdapter
        itemTouchHelper =
            ItemTouchHelper(
                SwipeToDeletableItemTouchHelperCallback(
                    context = ApplicationContextProvider.applicationContext,
                    swipeToDeletableAdapter = searchAdapter,
                    swipeFlags = ItemTouchHelper.LEFT
                )
            )

        viewModel.searchResultsBindable.addLifecycleObserver(this) {
            this@MapSearchFragment.searchAdapter?.updateList()
        }
        viewModel.selectedCategoryBindable.addLifecycleObserver(this) {
            this@MapSearchFragment.searchAdapter?.updateList()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        addSearchAdapter()

        // setupRecyclerView must run after addSearchAdapter, because it reads searchAdapter and
        // the lateinit itemTouchHelper.
        val binding = FragmentNavigationSearchBinding.inflate(inflater, container, false)

        setupRecyclerView(binding.recyclerView)
        setupSearchViews(
            binding.imageView,
            binding.searchText,
            binding.imageButton
        )

        // The helper creates its own content view, which is appended inside the bottom sheet frame
        // that also drives its sheet behavior.
        poiBottomSheetHelper = POIBottomSheetHelper(
            viewModel = viewModel.detailCardViewModel,
            bottomSheetBehavior = BottomSheetBehavior.from(binding.firstFrame),
            coroutineScope = lifecycleScope,
            fragment = this
        ).also {
            val contentView = it.createContentView(
                inflater = inflater,
                parent = binding.firstFrame
            )

            binding.firstFrame.addView(contentView)
        }

        mapButtonController = MapButtonController(viewModel.mapViewViewModel)
        // whenMapReady may call back later. The buttons are bound to the view lifecycle, and
        // onDestroyView clears those bindings.
        val mapReadyCallback: (MapController<*>) -> Unit = { controller ->

            mapButtonController?.bindToView(
                lifecycleOwner = this@MapSearchFragment.viewLifecycleOwner,
                mapTransformWrapper = controller.transformWrapper,
                mapButtonsBinding = binding.mapButtons,
                mapTopButtonsBinding = binding.topMapButtons
            )
        }
        this.mapReadyCallback = mapReadyCallback
        mapFragment?.whenMapReady(mapReadyCallback)

        // The delegate is made from the debug viewport view and given to any map fragment already
        // set; later calls to setMapFragment reuse it.
        visibleRectDelegate =
            createVisibleRectDelegate(binding.visibleRectView)
        mapFragment?.setVisibleRectDelegate(visibleRectDelegate)

        // Assigned last, so showList and showMap do nothing while the view is still being built.
        this.binding = binding
        return binding.root
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onDestroyView() {
        mapReadyCallback?.let { mapFragment?.removeMapReadyCallback(it) }
        mapReadyCallback = null
        mapButtonController?.clearBindings()
        poiBottomSheetHelper?.onShown()
        binding = null
        searchEditText = null

        super.onDestroyView()
    }

    /**
     * Hides the keyboard whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboardFromFragment()
    }

    override fun onResume() {
        super.onResume()

        // The 300 ms animation-delayed post gives the field time to lay out. focusPending is
        // cleared even if the field is still not laid out when the post runs, so the keyboard is
        // not requested again.
        if (focusPending && searchEditText != null) {
            searchEditText?.let {
                it.postOnAnimationDelayed({ showKeyboardIfLaidOut(it) }, 300)
                focusPending = false
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // switch to the map whenever a POI is emitted; the collector ends with the view
        viewModel.collectItemSelected(viewLifecycleOwner.lifecycleScope) { showMap() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts each new view with updateSearch(null) and gives the view model the map's
        // transform wrapper. The wrapper is null if no map fragment or controller exists yet.
        viewModel.search(null)
        viewModel.mapTransformWrapper = mapFragment?.mapController?.transformWrapper

        poiBottomSheetHelper?.onCollapsed()
    }

    /**
     * Asking for the keyboard before the field is laid out is skipped.
     */
    private fun showKeyboardIfLaidOut(text: EditText) {
        if (text.isLaidOut) {
            text.showKeyboard()
        }
    }

    /**
     * Enter or Done only hides the keyboard and consumes the action; searching is driven solely by
     * the text watcher. The close button hides the keyboard before closing the search.
     */
    fun setupSearchViews(
        closeButton: View,
        searchEditText: EditText,
        clearButton: View
    ) {
        closeButton.setOnClickListener {
            hideKeyboardFromFragment()
            viewModel.closeSearch()
        }

        this.searchEditText = searchEditText

        searchEditText.setOnEditorActionListener(object : OnEditorEnterOrDonePressedListener() {
            override fun onEnterOrDonePressed(): Boolean {
                this@MapSearchFragment.hideKeyboardFromFragment()
                return true
            }
        })

        // Clearing the text fires the watcher, so an empty, trimmed query reaches updateSearch 300
        // ms later.
        clearButton.setOnClickListener {
            this.searchEditText?.text?.clear()
        }

        // Each call adds a new watcher, so one watcher exists per created view.
        this.searchEditText?.addTextChangedListener(SearchTextWatcher())
    }

    /**
     * The divider starts 54 dp from the left edge and is skipped entirely if the drawable cannot
     * be loaded. The swipe background decoration is added first, so it draws before the divider.
     */
    fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = searchAdapter
        itemTouchHelper.attachToRecyclerView(recyclerView)

        val separatorDrawable = ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            R.drawable.list_divider
        )
        val left =
            ApplicationContextProvider.applicationContext.convertDimension(dp = 54f).toInt()

        val dividerItemDecoration: DividerItemDecoration? =
            separatorDrawable?.let {
                DividerItemDecoration(
                    divider = it,
                    paddingStart = left,
                    paddingEnd = 0,
                    viewTypeDelegate = ShowDividerWithViewTypeDelegate()
                )
            }

        recyclerView.addItemDecoration(
            SwipeToDeleteItemDecoration(
                backgroundColor = color(R.color.swipe_to_delete_background)
            )
        )
        dividerItemDecoration?.let {
            recyclerView.addItemDecoration(dividerItemDecoration)
        }

    }

    /**
     * Pairs each view with a transition name from resources. The clear button is added only when
     * its transitionName is set, so a button without a name is left out of the transaction.
     */
    override fun applySharedElementTransition(
        context: Context,
        fragmentTransaction: FragmentTransaction
    ) {
        if (binding != null) {
            binding?.let {
                fragmentTransaction.addSharedElement(
                    it.constraintLayout,
                    formatString(R.string.transition_name_search_container)
                )
                    .addSharedElement(
                        it.searchText,
                        formatString(R.string.transition_name_search_term)
                    )
                    .addSharedElement(
                        it.imageView,
                        formatString(R.string.transition_name_search_icon)
                    )
                    .addSharedElement(
                        it.firstFrame,
                        formatString(R.string.transition_name_bottom_sheet)
                    )
                    .addSharedElement(
                        it.mapButtons.container,
                        formatString(R.string.transition_name_map_buttons)
                    )

                if (it.imageButton.transitionName != null) {
                    fragmentTransaction.addSharedElement(
                        it.imageButton,
                        formatString(R.string.transition_name_search_clear)
                    )
                }
            }
        } else {
            L.logWarn { "addSharedElements: Cannot add Elements, because binding is null" }
        }
    }

    /**
     * Resolved once, when the fragment instance is constructed.
     */
    override val title: String = formatString(R.string.navigation_search_title)

    inner class SearchTextWatcher : TextWatcher {
        // Holds the pending debounced search, so a newer keystroke can cancel it.
        var searchJob: Job? = null
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            // Typing "caf" quickly cancels the jobs started by "c" and "a"; only the job started
            // by "f" survives its 300 ms delay. Text is trimmed, so "  cafe " searches for "cafe".
            searchJob?.cancel()
            // debounce: only search once typing has paused for 300 ms
            searchJob = this@MapSearchFragment.launch(Dispatchers.Main) {
                delay(300)
                launch(Dispatchers.Main) {
                    (s.toString()).trim().let {
                        viewModel.search(it)
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    class ShowDividerWithViewTypeDelegate :
        DividerItemDecoration.ShowDividerWithViewTypeDelegate {
        /**
         * Either neighbour being type 1 suppresses the divider: view types (0,1) and (1,0) give
         * false, while (0,0) gives true.
         */
        override fun shouldShowDividerForViewType(
            viewTypeCurrentItem: Int,
            viewTypeNextItem: Int
        ): Boolean {
            // no divider next to items of view type 1
            return viewTypeCurrentItem != 1 && viewTypeNextItem != 1
        }
    }
}
