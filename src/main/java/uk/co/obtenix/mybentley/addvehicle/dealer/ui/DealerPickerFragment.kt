/*
 * Lists dealers from DealerPickerViewModel in a filterable list, ordered nearest first from the
 * device's last known location. Each row shows the dealer's name and its identifier plus a
 * formatted distance. Location updates come from a low-power LocationManager that exists only if
 * location permission was granted when the fragment was constructed. The listener is registered
 * between onResume and onPause; a move of at least 100 m stores the new location and redraws the
 * rows. Observers on loading and error drive the progress text and a retry dialog. Dealers are
 * loaded when the view is created, and tapping a row stores the selection and pops back.
 */
package uk.co.obtenix.mybentley.addvehicle.dealer.ui

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.viewbinders.bindText
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.ApplicationContextProvider
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.locationkit.LocationRequestType
import technology.cariad.cat.observing.addObserver
import technology.cariad.cat.observing.removeObserver
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerPickerViewModel
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerViewModel
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListFragment
import uk.co.obtenix.mybentley.databinding.LayoutListItemDealerBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.navigation.location.di.LocationManagerFactory
import uk.co.obtenix.mybentley.util.kotlin.distanceTo
import uk.co.obtenix.mybentley.util.kotlin.toCoordinate
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

class DealerPickerFragment :
    FilterListFragment<DealerPickerViewModel, DealerViewModel>(), CoroutineScope {

    companion object {
        /**
         * The view model is assigned directly to the new instance, so the picker writes its
         * selection into the caller's object.
         */
        fun newInstance(viewModel: DealerPickerViewModel): DealerPickerFragment {
            return DealerPickerFragment().apply {
                this.viewModel = viewModel
            }
        }
    }

    override val title: String = formatString(R.string.dealer_picker_title)

    private val job: CompletableJob = SupervisorJob()
    /**
     * Coroutines default to a background dispatcher under a SupervisorJob, so one failing child
     * does not cancel the others. UI work is explicitly launched on Dispatchers.Main.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    private val subtitle: String =
        formatString(R.string.dealer_picker_subtitle)
    private val emptyMessage: String =
        formatString(R.string.dealer_picker_hint)

    override val titleText: String get() = subtitle

    override val hint: String get() = emptyMessage

    /**
     * sortedWith returns a new list and is stable, so dealers that compare equal keep their
     * incoming order.
     */
    private val sortFunction: (List<DealerViewModel>) -> List<DealerViewModel> = { items ->
        val filtered = items

        // Location distance check
        filtered.sortedWith(distanceComparator)
    }

    override val listTransform: ((List<DealerViewModel>) -> List<DealerViewModel>)?
        get() = sortFunction

    /**
     * The permission check runs once, at construction. Without permission this stays null, every
     * location call below is skipped, rows show no distance and the sort leaves the order
     * unchanged.
     */
    private var locationManager: LocationManager? =
        if (PermissionManager.hasLocationPermission()) {
            LocationManagerFactory.createLocationManager(
                ApplicationContextProvider.applicationContext,
                locationRequestType = LocationRequestType.LOW_POWER,
                locationRequestDisplacementMeters = 100f
            )
        } else {
            null
        }
    /**
     * Seeded with the latest known location so the first sort and the first rows can use a
     * distance before any update arrives.
     */
    private var lastLocation: Location? = locationManager?.getLatestLocation()
    /**
     * The new fix is compared with the last accepted location, not with the previous fix. For
     * example, a fix 60 m from the stored point is ignored, while one 120 m away replaces it.
     * Small steps therefore add up until the total move reaches 100 m. The redraw is posted to the
     * main thread because the adapter must be changed there.
     */
    private val locationListener = { location: Location ->
        val currentLastLocation = lastLocation
        // check in buckets of 100m just to avoid too many calls
        if (currentLastLocation == null ||
            location.distanceTo(currentLastLocation) >= 100
        ) {
            lastLocation = location

            launch(Dispatchers.Main) {
                filterListAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun DealerViewModel.distanceTo(currentLocation: Coordinate): Float {
        return currentLocation.distanceTo(this.coordinate.value)
    }

    /**
     * lastLocation is read on every comparison, and ascending Float comparison puts the nearest
     * dealer first.
     */
    private val distanceComparator = Comparator<DealerViewModel> { o1, o2 ->
        val currentLocation = lastLocation?.toCoordinate()
        if (currentLocation != null) {
            val distanceOne = o1.distanceTo(currentLocation)
            val distanceTwo = o2.distanceTo(currentLocation)
            if (distanceOne == distanceTwo) {
                return@Comparator 0
            }
            return@Comparator distanceOne.compareTo(distanceTwo)
        } else {
            // With no known location, every pair compares equal, so the stable sort keeps the list
            // as given.
            return@Comparator 0
        }
    }

    override fun onToolbarReady() {
        // While loading is true, progress text is shown; when it turns false, hide(true) removes
        // it.
        viewModel.loading.addLifecycleObserver(viewLifecycleOwner) {
            if (viewModel.loading.value) {
                setProgressText(formatString(R.string.dealer_picker_loading))
            } else {
                hide(true)
            }
        }
        // A non-null error opens a dialog built from a resource title and the error value.
        // Confirming clears the error and reloads dealers on the main thread; dismissing only
        // clears it. Clearing sets the value to null, which re-runs this observer and reaches
        // dismissDialog.
        viewModel.error.addLifecycleObserver(viewLifecycleOwner) {
            viewModel.error.value?.let {
                showDialog(
                    AlertDialogs.createDialogFromResources(
                        R.string.dealer_picker_error_title,
                        it,
                        positiveClickListener = { _ ->
                            viewModel.clearError()
                            launch(Dispatchers.Main.immediate) {
                                viewModel.loadDealers()
                            }
                        },
                        dismissListener = { viewModel.clearError() })
                )
            } ?: dismissDialog()
        }
    }

    override fun createViewHolder(
        parent: ViewGroup,
        position: Int,
        parentLifecycleOwner: LifecycleOwner
    ): FilterListFragment.ViewHolder<DealerViewModel> {
        return ViewHolder(
            LayoutListItemDealerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            parentLifecycleOwner
        )
    }

    /**
     * Declared inner so that row binding can read lastLocation and viewModel from the fragment.
     */
    inner class ViewHolder(
        val dealerBinding: LayoutListItemDealerBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : FilterListFragment.ViewHolder<DealerViewModel>(dealerBinding, parentLifecycleOwner) {

        override fun bindData(
            item: DealerViewModel,
            editModeViewState: EditModeViewState<*>?
        ) {
            super.bindData(item, editModeViewState)
            dealerBinding.listItemDealerLabel.bindText(this, item.name)
            // The text is recomputed when either address or coordinate changes, although only the
            // coordinate and the item's identifier appear in the result.
            dealerBinding.listItemDealerText.bindText(
                this,
                item.address,
                item.coordinate
            ) { _, _, coordinate ->
                val currentLocation = lastLocation?.toCoordinate()

                val distanceString =
                    if (currentLocation != null) {
                        // distanceTo here yields meters, which is why the measurement below is
                        // tagged DistanceUnit.METER.
                        val distanceInMeters =
                            currentLocation.distanceTo(coordinate as Coordinate).toDouble()
                        val distanceFormatter = DistanceFormatter(
                            DistanceMeasurement(
                                distanceInMeters,
                                DistanceUnit.METER
                            ),
                            false
                        )
                        val formattedDistance = distanceFormatter.getFormattedValueWithUnit(
                            18
                        )
                        formattedDistance
                    } else {
                        null
                    }
                "${item.identifier}${distanceString?.let { distance -> ", $distance" } ?: ""}"
            }

            dealerBinding.root.setOnClickListener {
                // The chosen dealer is written to the view model before leaving, so the previous
                // screen can read it when it returns.
                viewModel.selectedDealer.value = item
                popBackStack()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The observer is removed and updates are stopped while the fragment is not resumed, so
        // location changes cannot redraw a paused list.
        locationManager?.removeObserver(locationListener)
        locationManager?.stop()
    }

    override fun onResume() {
        super.onResume()

        // The observer is attached before start, so the first update after resuming is delivered
        // to the listener.
        locationManager?.addObserver(observer = locationListener)
        locationManager?.start()
    }

    override fun onDestroyView() {
        job.cancelChildren()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Each view creation launches a fresh loadDealers on the main dispatcher, running
        // immediately when already on the main thread.
        launch(Dispatchers.Main.immediate) {
            viewModel.loadDealers()
        }
    }

}
