/*
 * Shows the remote-control screen for the selected vehicle. It is a Compose view that shows either
 * a blocking message or a RecyclerView of remote items inside a SwipeRefreshLayout. The view model
 * supplies uiState, the items list and the editMode flag, and it observes this fragment's
 * lifecycle between onCreate and onDestroy. An event receiver bound to the app event queues
 * handles navigation events that target a VIN: it selects that vehicle and then handles any
 * follow-up event. In edit mode, rows are reordered through drag handles and pull-to-refresh is
 * off, and applyOrderChange either saves the dragged order or restores the model's order.
 */
package uk.co.obtenix.mybentley.carremote.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.compose.widgets.BentleyEmptyScreen
import de.ixmevex.viewbinders.bind
import de.ixmevex.viewbinders.bindEnabledInverted
import de.ixmevex.viewbinders.bindTextOrHide
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.bottomnavigation.ui.BottomNavigationFragmentCallbacks
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteViewModel
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.domain.selectVehicleForTarget
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop.DragAndDropItemTouchHelperAdapter
import uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop.DragAndDropItemTouchHelperCallback
import uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop.StartDragListener
import uk.co.obtenix.mybentley.databinding.FragmentCarRemoteBinding
import uk.co.obtenix.mybentley.databinding.LayoutCarRemoteItemBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.ui.setGroupAlpha
import uk.co.obtenix.mybentley.ui.widget.PreloadLayoutManager
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.vsr.domain.PullToRefreshManager
import uk.co.obtenix.mybentley.vsr.ui.WakeUpPresenting

/**
 * Instances come from create, which attaches the view model through withViewModel before the
 * fragment is used.
 */
internal class CarRemoteFragment : AppViewModelFragment<CarRemoteViewModel>(), BottomNavigationFragmentCallbacks, WakeUpPresenting {

    val subtitle = formatString(R.string.carRemoteTitle)
    /**
     * Resolved once when the fragment is constructed and returned unchanged by blockedTitle.
     */
    private val blockedTitleText = formatString(R.string.carRemoteBlockedTitle)
    /**
     * Assigned only in createSwipeRefreshView, so reading it before the list branch has been
     * composed throws UninitializedPropertyAccessException.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Replaced each time createSwipeRefreshView runs; applyOrderChange reads it, so it must only
     * be called after the list content exists.
     */
    private lateinit var adapter: Adapter
    /**
     * Attached to the recycler view in createSwipeRefreshView; dragListener wraps it so a row's
     * drag icon can start a drag.
     */
    lateinit var touchHelper: ItemTouchHelper
    private lateinit var dragListener: StartDragListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the view model lets it follow this fragment's lifecycle; onDestroy removes
        // it again, so the two calls must stay paired.
        lifecycle.addObserver(viewModel)
    }

    @Suppress("LongMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The block recomposes whenever uiState changes, and each pass rebuilds the receiver and
        // binds it again to the view lifecycle owner.
        return bentleyComposeViewForAppFragment(inflater = inflater) {
            val appEventQueueReceiver = object : EventReceiver {
                // Returns true only for an AppNavigationEvent whose target is CarRemoteWithVIN,
                // even when that event is then discarded; every other event or target returns
                // false and is not handled here.
                override suspend fun receiveEvent(event: Event): Boolean = when (event) {
                    is AppNavigationEvent -> {
                        when (val target = event.target) {
                            is CarRemoteWithVIN -> {
                                // The isAdded check and the vehicle selection run on the main
                                // thread. A detached fragment discards the event, and so does a
                                // VIN that selectVehicleForTarget cannot find in the account.
                                val result = withContext(Dispatchers.Main) {
                                    if (!isAdded) {
                                        val reason = "Fragment is not added"
                                        AppNavigationEventResult.Discarded(reason)
                                    } else if (selectVehicleForTarget(target)) {
                                        AppNavigationEventResult.create(target.target)
                                    } else {
                                        val reason = "VIN to navigate to is not contained in account"
                                        AppNavigationEventResult.Discarded(reason)
                                    }
                                }

                                // Consumed hands only the follow-up event, if there is one, back
                                // to handleEvent. Next wraps result.nextEvent with the original
                                // follow-up, so the follow-up still runs after the new event.
                                // Discarded only logs the reason.
                                when (result) {
                                    AppNavigationEventResult.Consumed -> event.followUpEvent?.let { handleEvent(it) }

                                    is AppNavigationEventResult.Next -> {
                                        val nextEvent = AppNavigationEvent(result.nextEvent, event.followUpEvent)
                                        handleEvent(nextEvent)
                                    }

                                    is AppNavigationEventResult.Discarded -> {
                                        L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
                                    }
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    else -> false
                }

            }
            // Tied to viewLifecycleOwner, so the receiver stops getting events once the view is
            // destroyed.
            AppEventQueues.bindEventReceiver(viewLifecycleOwner, appEventQueueReceiver)

            // collectAsState turns the view model's state flow into Compose state, so every new
            // uiState re-runs the when below.
            val uiState by viewModel.uiState.collectAsState()
            val account = uiState.selectedVehicle
            // The first matching case wins. An account with no vehicles shows the no-vehicles
            // message, even if other flags are set. With a selected vehicle whose VIN is verified
            // but spinNotSet true, the SPIN message appears and the list stays hidden. The list
            // shows only when all three checks pass and a vehicle is selected.
            when {
                uiState.hasNoVehiclesInAccount -> CarRemoteBlockedContent(message = composeString(R.string.carRemoteNoVehicles))
                account?.vehicle?.isVinUnverified() == true -> CarRemoteBlockedContent(message = composeString(R.string.carRemoteVinUnverified))
                uiState.spinNotSet -> CarRemoteBlockedContent(message = composeString(R.string.carRemoteSpinNotSet))
                account != null -> {
                    // Hooks the navigation handler of each item present at this moment to the
                    // fragment lifecycle. It runs again on every recomposition that lands in this
                    // branch.
                    observeItemNavigation()
                    CarRemoteContent(inflater = inflater)
                }
                else -> CarRemoteBlockedContent(message = composeString(R.string.carRemoteNoVehicleSelected))
            }
        }
    }

    @Composable
    private fun CarRemoteContent(inflater: LayoutInflater) {
        // AndroidView calls the factory only when the view first enters composition, so the
        // adapter, touch helper and observers are built once per entry into the list branch.
        androidx.compose.ui.viewinterop.AndroidView(
            factory = { createSwipeRefreshView(inflater, it) },
            modifier = androidx.compose.ui.Modifier.fillMaxSize()
        )
    }

    @Composable
    private fun CarRemoteBlockedContent(message: String) {
        // Shows the given message with the blocked icon and no other controls.
        BentleyEmptyScreen(
            title = message,
            iconRes = R.drawable.carRemoteBlocked
        )
    }

    override fun onDestroy() {
        // The view model stops observing before super.onDestroy, matching its registration in
        // onCreate.
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onSelected() {
        super.onSelected()
        // Each time this tab is selected, the fragment is passed to viewModel.onResume.
        viewModel.onResume(this)
    }

    fun blockedTitle() = blockedTitleText

    @Suppress("LongMethod")
    private fun createSwipeRefreshView(inflater: LayoutInflater, context: Context): View {
        // Inflated without a parent; the AndroidView host supplies the layout parameters.
        val binding = FragmentCarRemoteBinding.inflate(inflater)

        val emptyText = binding.emptyText
        val editMode = viewModel.editMode
        // This text's visibility follows editMode and updates as the flag changes.
        emptyText.bindVisibility(viewLifecycleOwner, editMode)

        // The presenter is handed to the view model before the adapter and its item observers are
        // created.
        viewModel.setPresenter(uiPresenting)
        adapter = Adapter(viewLifecycleOwner)

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = PreloadLayoutManager(inflater.context, recyclerView, 10)

        // Two decorations are built up front. The top-divider one is used in normal mode and the
        // bottom-divider one in edit mode. If a drawable cannot be loaded, that decoration keeps
        // its default divider.
        val dividerItemDecoration = DividerItemDecoration(inflater.context, DividerItemDecoration.VERTICAL).also {
            ContextCompat.getDrawable(inflater.context, R.drawable.dividerTop)?.let { drawable ->
                it.setDrawable(drawable)
            }
        }

        val dragItemDecoration = DividerItemDecoration(inflater.context, DividerItemDecoration.VERTICAL).also {
            ContextCompat.getDrawable(inflater.context, R.drawable.dividerBottom)?.let { drawable ->
                it.setDrawable(drawable)
            }
        }
        recyclerView.setHasFixedSize(true)
        // The callback gets the adapter, whose canDrag, onItemMove and onDragEnded below decide
        // when drags start and how rows move.
        val callback = DragAndDropItemTouchHelperCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
        dragListener = StartDragListener(touchHelper)
        recyclerView.adapter = adapter
        // Only the normal divider is added here; the editMode observer swaps decorations after
        // that.
        recyclerView.addItemDecoration(dividerItemDecoration)
        swipeRefreshLayout = binding.swipeRefresh

        // The refresh runs off the main thread, and refreshAccount clears the spinner on Main when
        // it finishes.
        swipeRefreshLayout.setOnRefreshListener {
            launch(Dispatchers.IO) {
                refreshAccount(swipeRefreshLayout)
            }
        }
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorRefreshPrimary,
            R.color.colorRefreshSecondary
        )

        // On each editMode change, the list animates and pull-to-refresh is disabled while
        // editing. The flag is also copied into every current item, which drives each row's drag
        // icon, info button and enabled state. Example: editMode true turns refresh off, removes
        // the top divider and adds the bottom divider; false does the reverse.
        editMode.addLifecycleObserver(viewLifecycleOwner) {
            TransitionManager.beginDelayedTransition(binding.recyclerView, AutoTransition())
            swipeRefreshLayout.isEnabled = !editMode.value

            viewModel.items.value.forEach { item ->
                item.editMode.value = editMode.value
            }

            if (editMode.value) {
                binding.recyclerView.removeItemDecoration(dividerItemDecoration)
                binding.recyclerView.addItemDecoration(dragItemDecoration)
            } else {
                binding.recyclerView.addItemDecoration(dividerItemDecoration)
                binding.recyclerView.removeItemDecoration(dragItemDecoration)
            }
        }

        return binding.root
    }

    private suspend fun refreshAccount(swipeRefreshLayout: SwipeRefreshLayout) {
        // The vehicle is read when the pull starts. The suspend refresh finishes before the
        // spinner is cleared on Main, because SwipeRefreshLayout must be touched on the UI thread.
        val vehicle = viewModel.uiState.value.selectedVehicle
        PullToRefreshManager.refreshDashboard(this, vehicle)
        withContext(Dispatchers.Main) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun observeItemNavigation() {
        viewModel.items.value.forEach { item ->
            item.appNavigationEventHandler?.observeLifecycle(this)
        }
    }

        /**
         * When accepted is false, the adapter is rebuilt from viewModel.applyOrder over the
         * model's items and fully rebound. When it is true, the adapter's current order is saved.
         * Example: rows A,B,C dragged to B,A,C are saved as B,A,C if accepted, and return to the
         * model's order if not.
         */
        fun applyOrderChange(accepted: Boolean) {
        // if not accepted reset to current state order otherwise apply changed order
        if (!accepted) {
            val filteredList = viewModel.applyOrder(viewModel.items.value)
            adapter.items = filteredList
            adapter.notifyDataSetChanged()
        } else {
            viewModel.saveOrder(adapter.items)
        }

    }
    
        /**
         * Simple statuses use the info color. For Status, each of the four states maps to its own
         * color, so IN_PROGRESS gets colorInProgress here.
         */
        private fun textColorFor(status: CarRemoteStatus): Int = when (status) {
        is CarRemoteStatus.Simple -> color(R.color.colorTextInfo)
        is CarRemoteStatus.Status -> when (status.status) {
            CarRemoteStatus.Status.Status.IN_PROGRESS -> color(R.color.colorInProgress)
            CarRemoteStatus.Status.Status.INFO -> color(R.color.colorTextInfo)
            CarRemoteStatus.Status.Status.ACTIVE -> color(R.color.colorActive)
            CarRemoteStatus.Status.Status.ERROR -> color(R.color.colorError)
        }
        }

        /**
         * Same as textColorFor except for IN_PROGRESS, which gets the info color; for ACTIVE or
         * ERROR both functions return the same color.
         */
        private fun iconColorFor(status: CarRemoteStatus): Int = when (status) {
        is CarRemoteStatus.Simple -> color(R.color.colorTextInfo)
        is CarRemoteStatus.Status -> when (status.status) {
            CarRemoteStatus.Status.Status.IN_PROGRESS -> color(R.color.colorTextInfo)
            CarRemoteStatus.Status.Status.INFO -> color(R.color.colorTextInfo)
            CarRemoteStatus.Status.Status.ACTIVE -> color(R.color.colorActive)
            CarRemoteStatus.Status.Status.ERROR -> color(R.color.colorError)
        }
        }

        /**
         * Simple gives null. Status gives its shortText, or an empty string when shortText is
         * null, so the result is never null for Status.
         */
        private fun coloredStatusText(status: CarRemoteStatus): String? = when (status) {
        is CarRemoteStatus.Simple -> null
        is CarRemoteStatus.Status -> {
            status.text.shortText?.let { text ->
                text
            } ?: run {
                ""
            }

        }
        }

        /**
         * ColoredInfo text gets a dash prefix, so an infoText of "Locked" becomes "- Locked".
         * Other Status texts and Simple text are returned unchanged.
         */
        private fun infoStatusText(status: CarRemoteStatus): String? = when (status) {
        is CarRemoteStatus.Simple -> status.text
        is CarRemoteStatus.Status -> when(status.text) {
            is CarRemoteStatus.Status.Text.ColoredInfo -> "- ${status.text.infoText}"
            else -> status.text.infoText
        }
        }

        /**
         * Starts from the view model's current items. Whenever that list changes, it replaces
         * items and rebinds everything, which drops any unsaved drag order.
         */
        private inner class Adapter(private val parentLifecycleOwner: LifecycleOwner) : BindableAdapter<CarRemoteItemViewModel>(), DragAndDropItemTouchHelperAdapter {
            override var items : List<CarRemoteItemViewModel> = viewModel.items.value

            init {
                viewModel.items.addLifecycleObserver(parentLifecycleOwner) {
                    items = viewModel.items.value
                    notifyDataSetChanged()
                }
            }

            /**
             * No work happens when a drag ends; the order is only saved or reverted through
             * applyOrderChange.
             */
            override fun onDragEnded() {
            }

            /**
             * Swaps the two positions in place and notifies a move so the row animates. The list
             * held in items must therefore be mutable at runtime, or Collections.swap throws.
             */
            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                Collections.swap(items, fromPosition, toPosition)
                notifyItemMoved(fromPosition, toPosition)
            }

            /**
             * Rows can be dragged only while edit mode is on.
             */
            override fun canDrag(): Boolean {
                return viewModel.editMode.value
            }

            /**
             * Each row is inflated against the parent without being attached, and its holder gets
             * the adapter's lifecycle owner.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableAdapter.BindableViewHolder<CarRemoteItemViewModel> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = LayoutCarRemoteItemBinding.inflate(layoutInflater, parent, false)
                return CarRemoteViewHolder(binding, parentLifecycleOwner)
            }
        }

        private inner class CarRemoteViewHolder(private val binding: LayoutCarRemoteItemBinding, parentLifecycleOwner: LifecycleOwner) :
            BindableAdapter.BindableViewHolder<CarRemoteItemViewModel>(binding.root, parentLifecycleOwner) {
                /**
                 * Every bind sets all click listeners and bindings again for the new item. Most
                 * bindings use the fragment's viewLifecycleOwner.
                 */
                override fun bindData(item: CarRemoteItemViewModel, editModeViewState: EditModeViewState<*>?) {
                    super.bindData(item, editModeViewState)

                    // clickAction takes priority. Only when it is null is the item's fragment
                    // pushed, and a click does nothing when both are null.
                    binding.container.setOnClickListener{
                        if (item.clickAction != null) {
                            item.clickAction?.invoke()
                        } else {
                            item.fragment?.let { fragment ->
                                pushFragment(fragment)
                            }
                        }
                    }

                    // Clickable and focusable both follow isEnabled, so a disabled row ignores
                    // taps and focus.
                    binding.container.bind(viewLifecycleOwner, item.isEnabled, { container, _ ->
                        container.isClickable = item.isEnabled.value
                        container.isFocusable = item.isEnabled.value
                    })

                    // The whole group's alpha tracks disabledAlpha.
                    val disabledAlpha = item.createDisabledAlpha()
                    binding.group.bind(viewLifecycleOwner, disabledAlpha, { _, _ ->
                        binding.group.setGroupAlpha(disabledAlpha.value)
                    })

                    // The image frame hides in edit mode, while the drag icon below shows, so one
                    // replaces the other.
                    binding.firstFrame.bindVisibilityInverted(viewLifecycleOwner, item.editMode)

                    binding.firstImage.also{ icon ->
                        icon.setImageDrawable(item.icon)
                        // The drawable is set once per bind, but its alpha follows hiddenAlpha as
                        // that value changes.
                        val hiddenAlpha = item.createHiddenAlpha()
                        icon.bind(viewLifecycleOwner, hiddenAlpha, { _, _ -> icon.alpha = hiddenAlpha.value})
                    }

                    binding.progressBar.bindVisibility(viewLifecycleOwner, item.defaultHiddenFlag)

                    binding.firstText.also { subtitle ->
                            subtitle.text = item.subtitle
                    }

                    // Both derived bindables recompute from statusSummary. Below, iconColor colors
                    // the text and textColor tints the start drawable. Example: IN_PROGRESS gives
                    // info-colored text with an in-progress-colored drawable.
                    val textColor: ValueBindable<Int> = de.ixmevex.bindables.computedBindable(item.statusSummary) {
                        textColorFor(item.statusSummary.value)
                    }
                    val iconColor: ValueBindable<Int> = de.ixmevex.bindables.computedBindable(item.statusSummary) {
                        iconColorFor(item.statusSummary.value)
                    }

                    binding.secondText.also { textView ->
                        textView.bindTextOrHide(viewLifecycleOwner, item.statusSummary, true) { _, _ -> coloredStatusText(item.statusSummary.value) ?: "" }
                        textView.bind(viewLifecycleOwner, iconColor) { _, _ ->
                            textView.setTextColor(iconColor.value)
                            // Index 0 of compoundDrawablesRelative is the start drawable; when it
                            // is null, there is nothing to tint.
                            textView.compoundDrawablesRelative[0]?.also {
                                it.setTint(textColor.value)
                            }
                        }
                    }

                    binding.imageButton.also { button ->
                        val isRtl = button.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        button.scaleX = if (isRtl) -1f else 1f
                        button.bind(viewLifecycleOwner, item.popoverInfo) { _, _ -> button.setImageDrawable(item.popoverInfo.value?.drawable) }
                        // Read once at bind time; it falls back to the generic info-button
                        // description when popoverInfo or its description is null.
                        button.contentDescription = item.popoverInfo.value?.contentDescription
                            ?: formatString(R.string.carRemoteInfoButtonDescription)
                        // Visible only when popoverInfo is non-null and edit mode is off.
                        button.bindVisibility(viewLifecycleOwner, de.ixmevex.bindables.computedBindable(item.editMode, item.popoverInfo) {
                            item.popoverInfo.value != null && !item.editMode.value
                        })
                    }

                    binding.secondImage.bindVisibility(viewLifecycleOwner, item.editMode)

                    // This binding uses the view holder itself as the lifecycle owner, unlike the
                    // fragment-owned bindings above.
                    binding.thirdText.bindTextOrHide(this, item.statusSummary, true) { _, _ -> infoStatusText(item.statusSummary.value) ?: "" }
                    // runNow applies the current popoverInfo immediately. A dialog listener is set
                    // only when both title and message are non-null.
                    item.popoverInfo.addLifecycleObserverNotifying(this, notifyImmediately = true) {
                        item.popoverInfo.value?.let { info ->
                            val title = info.title
                            val message = info.message
                            if (title != null && message != null) {
                                binding.imageButton.setOnClickListener {
                                    showDialog(AlertDialogs.createMessageDialog(title, message))
                                }
                            }
                        }
                    }

                    // The root is disabled while edit mode is on.
                    binding.root.bindEnabledInverted(viewLifecycleOwner, item.editMode)

                    // use whole icon as drag handler
                    binding.secondImage.setOnTouchListener { _, event ->
                        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                            dragListener.onStartDrag(this)
                        }
                        // Only a press on the icon calls onStartDrag; every touch event is
                        // consumed, so the icon never passes touches on to the row.
                        true
                    }

                }

            }

    companion object {
        /**
         * The only construction path shown; it attaches the view model before the fragment is
         * returned.
         */
        fun create(viewModel: CarRemoteViewModel): CarRemoteFragment {
            return CarRemoteFragment().withViewModel(viewModel)
        }
    }
}
