/*
 * Decides which state a VSR widget should show and exposes the data it renders. forWidgetId
 * matches the widget's stored VIN against the logged-in account's vehicles and picks one of three
 * states. WithData builds a VSRViewModel and an RLUViewModel once, from that vehicle and its
 * services. Its getters reread their bindables on every access, so each read reflects the current
 * value.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui.viewmodel

import android.graphics.Bitmap
import java.time.OffsetDateTime
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.DecimalFormatter
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.util.kotlin.drawableToBitmap
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.modelImageResourceOrNull
import uk.co.obtenix.mybentley.vehicle.services.MBBServices
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRRangeViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRViewModel
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetManager

sealed class VSRWidgetStateViewModel {
    companion object {
        fun forWidgetId(widgetId: Int): VSRWidgetStateViewModel {
            val selectedVIN = VSRWidgetManager.getVin(widgetId)
            val userAccount = LoginManager.currentUserAccount
            val vehicle = userAccount?.vehicleManager?.vehicles?.firstOrNull {
                it.vin == selectedVIN
            }
            val vsrService = vehicle?.services

            // The account is checked first, so a missing account gives NotLoggedIn even though
            // vehicle is then null too; a known account with no matching VIN or no services gives
            // NotAvailable.
            return if (userAccount == null) {
                NotLoggedIn
            } else if (vehicle == null || vsrService == null) {
                NotAvailable
            } else {
                WithData(vehicle, vsrService)
            }
        }
    }

    data object NotLoggedIn: VSRWidgetStateViewModel()
    data object NotAvailable: VSRWidgetStateViewModel()
    class WithData(vehicle: Vehicle, mbbServices: MBBServices) : VSRWidgetStateViewModel() {
        val vsrViewModel = VSRViewModel(vehicle, mbbServices.vsrService)
        val rluViewModel = RLUViewModel(vehicle, mbbServices.rluService, mbbServices.vsrService)

        /**
         * Returns the first range of the given kind, or null when the current range list holds
         * none.
         */
        fun findElectricRange(): VSRRangeViewModel? =
            vsrViewModel.ranges.value.firstOrNull { it.kind == VSRRangeViewModel.Kind.ELECTRIC }

        fun findCombustionRange(): VSRRangeViewModel? =
            vsrViewModel.ranges.value.firstOrNull { it.kind == VSRRangeViewModel.Kind.COMBUSTION }

        val rangeCount: Int
            get() = vsrViewModel.ranges.value.size
        /**
         * Needs at least one range, because first() throws on an empty list; rangeCount tells
         * whether one exists.
         */
        val rangeImage: Bitmap
            get() = vsrViewModel.ranges.value.first().icon.drawableToBitmap()
        val vehicleName
            get() = vsrViewModel.vehicle.displayName
        /**
         * A null state or any state other than LOCKED gives false.
         */
        val isLocked: Boolean
            get() = (rluViewModel.lockState.value == RLUViewModel.LockState.LOCKED)
        val lockState: RLUViewModel.LockState?
            get() = rluViewModel.lockState.value
        /**
         * Unlike the getters around it, this is evaluated once, when WithData is built.
         */
        val labelResource = vehicle.bentleyVehicle.modelImageResourceOrNull(R.string.gr)
        val serviceDate: OffsetDateTime?
            get() = vsrViewModel.service.reportDateBindable.value

        // Value of the first range, or 0 when none is known
        val rangeValue: Int
            get() {
                val rangeModel = vsrViewModel.ranges.value.firstOrNull()
                val bindable =  rangeModel?.level
                return (bindable?.value ?: 0)
            }

        val rangeDistance: Pair<String, String>
            get() {
                // With no ranges the distance is null, and that null is passed on to the formatter
                // unchanged.
                val rangeModel = vsrViewModel.ranges.value.firstOrNull()
                val bindable =  rangeModel?.distance
                val distance = bindable?.value
                return formatDistance(distance)
            }

        /**
         * Returns the value formatted with its unit first and formattedUnit second, both from one
         * DistanceFormatter built with false as its second argument.
         */
        fun formatDistance(distance: DistanceMeasurement?): Pair<String, String> {
            val formatter: DecimalFormatter<DistanceUnit> = DistanceFormatter(distance, false)
            return Pair(
                formatter.getFormattedValueWithUnit(33),
                formatter.formattedUnit
            )
        }
    }
}
