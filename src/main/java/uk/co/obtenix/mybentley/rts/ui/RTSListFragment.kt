/*
 * Shows two lists: a one-group dropdown of metric types, and the trips as groups, each holding one
 * trip's formatted metrics. Whenever viewModel.trips changes, the trip list is rebuilt, unless a
 * swipe deletion is still pending. A left swipe on a non-expandable row starts a delete request
 * and stores the row's position with its trip in pendingRemovals. The next trips update that lacks
 * that trip drops the row, while a failed request redraws the oldest pending row. newInstance must
 * set viewModel and metricTypeList before onCreateView runs.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bentleyui.components.BannerGroup
import kotlin.collections.ArrayList
import technology.cariad.cat.mbb.exceptions.MBBError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableRecyclerAdapter
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.LayoutType
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperAdapter
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperCallback
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeleteItemDecoration
import uk.co.obtenix.mybentley.databinding.FragmentRtsListBinding
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.rts.ui.viewmodel.TripViewModel
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.util.requestsending.launchRequest

class RTSListFragment : AppViewModelFragment<RTSViewModel>() {
    /**
     * This is assigned only in newInstance, so onCreateView throws
     * UninitializedPropertyAccessException if the fragment is built any other way.
     */
    private lateinit var metricTypeList: List<RTSService.MetricType>

    override val title: String?
        get() = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is not attached to container here because the fragment system adds the
        // returned root view itself.
        val binding = FragmentRtsListBinding.inflate(inflater, container, false)

        // The top list uses a separate adapter but the same viewModel, whose selectedMetric is
        // also handed to every trip row and group.
        with(binding.list) {
            adapter =
                RTSMetricDropdownAdapter(viewModel, metricTypeList, viewLifecycleOwner)
            layoutManager = LinearLayoutManager(context)
        }

        val recyclerView = binding.secondaryList
        val adapter = RTSListAdapter(
            viewModel,
            LayoutType.EXPANDABLE_LIST,
            viewLifecycleOwner,
        )

        with(recyclerView) {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(context)
            // The callback receives this adapter, whose isSwipeable, removeItem and showUndo carry
            // out the deletion, and LEFT is the only swipe direction passed.
            ItemTouchHelper(
                SwipeToDeletableItemTouchHelperCallback(context = context, swipeToDeletableAdapter = adapter, swipeFlags = ItemTouchHelper.LEFT),
            ).attachToRecyclerView(this)
            addItemDecoration(
                SwipeToDeleteItemDecoration(color(R.color.swipe_to_delete_background)),
            )
            applyRecyclerViewPaddingInsets()
        }

        return binding.root
    }

    /**
     * notifyDataSetChanged is needed because the trips observer replaces the whole group list at
     * once. Each group is one trip, and swiping implements SwipeToDeletableItemTouchHelperAdapter
     * against these groups.
     */
    @SuppressLint("NotifyDataSetChanged")
    private inner class RTSListAdapter(
        viewModel: RTSViewModel,
        layoutType: LayoutType,
        parentLifecycleOwner: LifecycleOwner,
    ) : ExpandableRecyclerAdapter(emptyList(), layoutType, parentLifecycleOwner),
        SwipeToDeletableItemTouchHelperAdapter {
        override fun isSwipeEnabled(): Boolean = true
        override fun isUndoEnabled(): Boolean = true
        /**
         * Each pair holds the swiped adapter position and the trip being deleted. Pairs are
         * appended in swipe order, so index 0 is always the oldest, and handleDeletionError
         * depends on that.
         */
        private val pendingRemovals =
            ArrayList<Pair<Int, TripViewModel>>()

        init {
            viewModel.trips.addLifecycleObserverNotifying(parentLifecycleOwner, true) {
                // Drop rows of pending removals whose trips are gone, otherwise rebuild all groups
                if (pendingRemovals.isNotEmpty()) {
                    // This loop walks a copy because it removes entries from pendingRemovals, and
                    // removing from the list being iterated would throw
                    // ConcurrentModificationException.
                    pendingRemovals.toList().forEach { pair ->
                        if (!viewModel.trips.value.contains(pair.second)) {
                            removeItem(pair.first)
                            pendingRemovals.remove(pair)
                            uiPresenting?.presentFeedback(
                                formatString(R.string.rts_trip_deleted),
                            )
                        }
                    }
                } else {
                    // A rebuild replaces items and could shift the positions stored in
                    // pendingRemovals, so it runs only when no removal is pending.
                    this@RTSListAdapter.items =
                        buildTripGroups(viewModel.trips.value.toList())
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Swipes are refused while loading is true, which includes a running delete request, and
         * for expandable groups.
         */
        override fun isSwipeable(swipedPosition: Int): Boolean {
            return !viewModel.loading.value &&
                !items[swipedPosition].isExpandable
        }

        /**
         * items is replaced with an edited copy instead of being changed in place.
         * notifyItemRemoved then updates only that row, so removing position 1 from [A, B, C]
         * leaves [A, C].
         */
        override fun removeItem(swipedPosition: Int) {
            val newGroupList = items.toMutableList()
            newGroupList.removeAt(swipedPosition)
            this@RTSListAdapter.items = newGroupList
            notifyItemRemoved(swipedPosition)
        }

        /**
         * The trip is looked up by the same index in viewModel.trips, which relies on groups
         * following trip order as buildTripGroups makes them. The pair is stored before the
         * request starts, so both the observer and the error handler can find it.
         */
        override fun showUndo(swipedPosition: Int) {
            val tripToDelete = viewModel.trips.value.toList()[swipedPosition]
            pendingRemovals.add(Pair(swipedPosition, tripToDelete))

            launchRequest(
                handleFailure = { handleDeletionError(it as MBBError) },
                handleSuccess = { handleDeletionSuccess() },
                handleLoadingChanged = { handleDeletionLoadingChanged(it) },
            ) {
                viewModel.deleteTrip(tripToDelete)
            }
        }

        /**
         * The result has one group per trip, in trips order. Children follow a fixed order:
         * electric consumption, fuel consumption, driven mileage, zero-emission mileage, travel
         * time, average speed. A child is added only when its formattedValue is non-null, and fuel
         * and zero-emission also need their supported flag. For example, a trip with no electric
         * value and fuel unsupported starts with driven mileage.
         */
        private fun buildTripGroups(tripList: List<TripViewModel>): List<ExpandableGroup> {
            val groupList = ArrayList<ExpandableGroup>()

            tripList.forEach { tripViewModel ->
                val childList: ArrayList<RTSTripInfoItem> = ArrayList()

                tripViewModel.electricConsumption.getFormattedText()?.let { electricConsumption ->
                    childList.add(
                        RTSTripInfoItem(
                            formatString(R.string.rts_electric_consumption),
                            electricConsumption,
                            RTSService.MetricType.ELECTRIC_CONSUMPTION,
                            viewModel.selectedMetric,
                            viewLifecycleOwner,
                        ),
                    )
                }

                if (tripViewModel.fuelConsumptionSupported.value) {
                    tripViewModel.fuelConsumption.getFormattedText()?.let { fuelConsumption ->
                        childList.add(
                            RTSTripInfoItem(
                                formatString(R.string.rts_fuel_consumption),
                                fuelConsumption,
                                RTSService.MetricType.FUEL_CONSUMPTION,
                                viewModel.selectedMetric,
                                viewLifecycleOwner,
                            ),
                        )
                    }
                }

                tripViewModel.drivenMileage.getFormattedText()?.let { drivenMileage ->
                    childList.add(
                        RTSTripInfoItem(
                            formatString(R.string.rts_driven_mileage),
                            drivenMileage,
                            RTSService.MetricType.DRIVEN_MILEAGE,
                            viewModel.selectedMetric,
                            viewLifecycleOwner,
                        ),
                    )
                }

                if (tripViewModel.zeroEmissionDistanceSupported.value) {
                    tripViewModel.zeroEmissionMileage.getFormattedText()?.let { zeroEmissionMileage ->
                        childList.add(
                            RTSTripInfoItem(
                                formatString(R.string.rts_mileage_zero_emission),
                                zeroEmissionMileage,
                                RTSService.MetricType.MILEAGE_ZERO_EMISSION,
                                viewModel.selectedMetric,
                                viewLifecycleOwner,
                            ),
                        )
                    }
                }

                tripViewModel.travelTime.getFormattedText()?.let { travelTime ->
                    childList.add(
                        RTSTripInfoItem(
                            formatString(R.string.rts_travel_time),
                            travelTime,
                            RTSService.MetricType.TRAVEL_TIME,
                            viewModel.selectedMetric,
                            viewLifecycleOwner,
                        ),
                    )
                }

                tripViewModel.averageSpeed.getFormattedText()?.let { averageSpeed ->
                    childList.add(
                        RTSTripInfoItem(
                            formatString(R.string.rts_average_speed),
                            averageSpeed,
                            RTSService.MetricType.AVERAGE_SPEED,
                            viewModel.selectedMetric,
                            viewLifecycleOwner,
                        ),
                    )
                }

                // The group gets the trip's loading value as read at build time, a plain Boolean
                // rather than the observable itself.
                groupList.add(
                    RTSTripInfoGroup(
                        viewModel.selectedMetric,
                        tripViewModel,
                        childList,
                        tripViewModel.loading.value,
                        viewLifecycleOwner,
                    ),
                )
            }

            return groupList
        }

        private fun handleDeletionError(error: MBBError) {
            // The error banner is placed in BannerGroup.RTS and shows the localized description of
            // the MBBError.
            presentError(
                formatString(R.string.rts_delete_trip_error),
                error.userfacingLocalizedDescription,
                group = BannerGroup.RTS,
            )
            // Restore the row of the oldest pending removal
            view?.post {
                // The swiped row was never removed from items, so redrawing its stored position
                // brings it back. The oldest entry is always used, whichever request failed.
                notifyItemChanged(pendingRemovals[0].first)
                pendingRemovals.removeAt(0)
            }
        }

        /**
         * popBackStack runs only after refreshTrips returns. The refreshed trips reach the
         * observer, which drops the deleted row and shows the feedback.
         */
        private suspend fun handleDeletionSuccess() {
            viewModel.refreshTrips()
            popBackStack()
        }

        private fun handleDeletionLoadingChanged(isLoading: Boolean) {
            // Mirroring the request state into viewModel.loading blocks further swipes through
            // isSwipeable until the request ends.
            viewModel.loading.value = isLoading
            if (isLoading) {
                setProgressText(formatString(R.string.rts_deleting_trip))
            } else {
                hide(true)
            }
        }
    }

    companion object {
        /**
         * Both lateinit fields are set here before the fragment is shown, and metricTypeList has
         * no other assignment.
         */
        fun newInstance(
            viewModel: RTSViewModel,
            metricTypeList: List<RTSService.MetricType>,
        ): RTSListFragment = RTSListFragment().apply {
            this.viewModel = viewModel
            this.metricTypeList = metricTypeList
        }
    }
}
