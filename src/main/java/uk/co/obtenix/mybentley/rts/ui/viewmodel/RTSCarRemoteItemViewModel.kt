/*
 * Builds the car-remote tile for the trip service: a fixed title, a vehicle-specific icon, a
 * details screen and a status line based on the view model's latest trip. updateStatus reads
 * latestTrip and writes either a last-trip status carrying the start date and time, or a no-trips
 * message, into statusSource. The init block passes statusUpdater and true to latestTrip's observe.
 */
package uk.co.obtenix.mybentley.rts.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.ixmevex.bindables.observe
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.ServiceCarRemoteItemViewModel
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rts.ui.RTSDetailsFragment
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class RTSCarRemoteItemViewModel(rtsViewModel: RTSViewModel) :
    ServiceCarRemoteItemViewModel<RTSViewModel>(rtsViewModel) {

    override val title: String = getStringWithArgs(R.string.rts_title)

    /**
     * Nullable because ContextCompat.getDrawable can return null.
     */
    override val icon: Drawable? =
        ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            rtsViewModel.vehicle.bentleyVehicle.imageResourceByName(R.string.rts_image_name, R.drawable.ic_rts, "rts")
        )

    /**
     * Built on the first read of fragment, so every later read returns that same
     * RTSDetailsFragment.
     */
    private val detailsFragment by lazy { createDetailsFragment(rtsViewModel) }
    /**
     * Captures this item so updateStatus can write to its statusSource.
     */
    private val statusUpdater: () -> Unit = { updateStatus(rtsViewModel, this) }

    override val fragment: ToolBarViewModelFragment<RTSViewModel>
        get() = detailsFragment

    init {
        rtsViewModel.latestTrip.observe(true, callback = statusUpdater)
    }

    companion object {
        fun createDetailsFragment(service: RTSViewModel): RTSDetailsFragment {
            return RTSDetailsFragment.newInstance(service)
        }

        fun updateStatus(service: RTSViewModel, item: RTSCarRemoteItemViewModel){
            // Both stay empty when the latest trip has no start time, so the coloured info then
            // shows just a single space.
            var startTime = ""
            var dateTime = ""
            val date = service.latestTrip.value?.startTime
            date?.let {
                startTime = AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR_AND_WEEKDAY_ABR.format(date)
                dateTime = AppDateUtils.formatTime(ApplicationContextProvider.applicationContext, date)
            }

            val stringStatus =
                if (service.latestTrip.value != null) {
                    CarRemoteStatus.Status(
                        CarRemoteStatus.Status.Status.ACTIVE,
                        CarRemoteStatus.Status.Text.ColoredInfo(
                            getStringWithArgs(R.string.rts_last_trip),
                            "$startTime $dateTime"
                        )
                    )
                } else {
                    CarRemoteStatus.Simple(
                        getStringWithArgs(R.string.rts_no_trips),
                    )
                }
            item.statusSource.value = stringStatus
        }

    }
}
