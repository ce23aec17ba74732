/*
 * Vehicle parking card: it binds the vehicle's name, address, distance, parking time and range
 * gauges, and offers navigation to where the vehicle stands. The view model is added as a
 * lifecycle observer in onCreate and removed in onDestroy, so it follows the fragment's life.
 * onCreateView inflates the layout, wires text bindings and calls bindRanges. bindRanges chooses a
 * single gauge for one range, or the combined combustion/electric layout for three. Sharing hands
 * the location to Google Maps when it is installed; otherwise a navigation error banner is shown.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleObserver
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentVehiclePoiDetailCardBinding
import uk.co.obtenix.mybentley.databinding.LayoutVsrCombinedRangeBottomSheetBinding
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.VehiclePOIViewModel
import uk.co.obtenix.mybentley.observables.FormattingBindable
import uk.co.obtenix.mybentley.observables.bindFormattedText
import uk.co.obtenix.mybentley.observables.bindText
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.share.GeoSharing
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRRangeViewModel

class VehiclePOIDetailCardFragment : POIDetailCardFragment<VehiclePOIViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the view model to be a LifecycleObserver; any other type throws here.
        lifecycle.addObserver(viewModel as LifecycleObserver)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, mirroring the add after super.onCreate.
        lifecycle.removeObserver(viewModel as LifecycleObserver)

        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding = FragmentVehiclePoiDetailCardBinding.inflate(inflater, container, false)
        // This local copy shadows the property so the later bindings use the vehicle view model
        // type without casting again.
        val viewModel = (viewModel as VehiclePOIViewModel)
        binding.firstText.bindText(viewLifecycleOwner, viewModel.name)
        binding.secondText.bindText(viewLifecycleOwner, viewModel.address as FormattingBindable)
        binding.thirdText.bindText(viewLifecycleOwner, viewModel.distance)
        // The text is the parking-time label and a colon, followed by the formatted value or "--"
        // while that value is null.
        binding.fourthText.bindFormattedText(
            viewLifecycleOwner, viewModel.formattingBindable
        ) {
            "${formatString(R.string.parking_time)}: ${viewModel.formattingBindable.format() ?: "--"}"
        }

        // VSR Ranges stuff
        bindRanges(binding)

        //General binds
        binding.image.setOnClickListener { viewModel.onSelectClick() }
        binding.button.setOnClickListener { shareLocation() }

        return binding.root
    }

    fun bindRanges(binding: FragmentVehiclePoiDetailCardBinding) {
        // Without a vehicle or range view model this returns early, and all three range views keep
        // their layout defaults.
        val vsrList = viewModel.vehicleVieWModel?.vsrViewModel?.ranges ?: return
        // The container shows only for exactly one or three ranges; with two, or none, every range
        // view stays hidden.
        binding.contentLayout.bindVisibility(viewLifecycleOwner, vsrList) { _, _ ->
            vsrList.value.size == 1 || vsrList.value.size == 3
        }
        binding.singleRange.root.bindVisibility(viewLifecycleOwner, vsrList) { _, _ ->
            vsrList.value.size == 1
        }
        binding.combinedRangeBottomSheet.root.bindVisibility(viewLifecycleOwner, vsrList) { _, _ ->
            vsrList.value.size == 3
        }

        // The gauges are filled once from this snapshot. Later list changes affect only the
        // visibility bindings above.
        val pairs = vsrList.value
        when (pairs.size) {
            1 -> {
                with(binding.singleRange) {
                    val vm = pairs.single()
                    rangeText.text = vm.title
                    unitText.bindText(viewLifecycleOwner, vm.range)
                    fuelDrawing.iconValue.setImageDrawable(vm.icon)
                    fuelDrawing.textViewLevelVsrFuel.text = "${vm.level.value ?: 0}%"
                    // A null percentage draws an empty arc.
                    fuelDrawing.progressBarVsrFuel.setProgress((pairs.single().level.value ?: 0).toFloat(), true)
                }
            }
            3 -> {
                // Only the first combustion and first electric entries are drawn. If a kind is
                // missing, its half of the combined layout is left unbound.
                val combustionVm = pairs.firstOrNull { it.kind == VSRRangeViewModel.Kind.COMBUSTION }
                val electricVm = pairs.firstOrNull { it.kind == VSRRangeViewModel.Kind.ELECTRIC }
                combustionVm?.let {
                    bindCombustionRange(binding.combinedRangeBottomSheet, combustionVm)
                }
                electricVm?.let {
                    bindElectricRange(binding.combinedRangeBottomSheet, electricVm)
                }
            }
        }
    }

    /**
     * Fills the electric half of the combined layout. The arc falls back to 0 when the percentage
     * is null.
     */
    fun bindElectricRange(binding: LayoutVsrCombinedRangeBottomSheetBinding, vsrViewModel: VSRRangeViewModel) {
        binding.electricGauge.progressBarVsrFuel.setProgress((vsrViewModel.level.value ?: 0).toFloat(), true)
        binding.electricGauge.iconValue.setImageDrawable(vsrViewModel.icon)
        binding.electricGauge.textViewLevelVsrFuel.text = "${vsrViewModel.level.value ?: 0}%"
        binding.electricLabel.text = vsrViewModel.title
        binding.textViewElectricRangeValueVsrCombinedRangeBottomSheet.bindText(viewLifecycleOwner, vsrViewModel.range)
    }

    /**
     * Fills the combustion half of the combined layout with the same fields as the electric half.
     */
    fun bindCombustionRange(binding: LayoutVsrCombinedRangeBottomSheetBinding, vsrViewModel: VSRRangeViewModel) {
        binding.combustionGauge.progressBarVsrFuel.setProgress((vsrViewModel.level.value ?: 0).toFloat(), true)
        binding.combustionGauge.iconValue.setImageDrawable(vsrViewModel.icon)
        binding.combustionGauge.textViewLevelVsrFuel.text = "${vsrViewModel.level.value ?: 0}%"
        binding.combustionLabel.text = vsrViewModel.title
        binding.textViewCombustionRangeValueVsrCombinedRangeBottomSheet.bindText(viewLifecycleOwner, vsrViewModel.range)
    }

    /**
     * Opens navigation to the point's coordinate, labelled with its title. Without Google Maps, a
     * share error is shown in the navigation banner group instead.
     */
    fun shareLocation() {
        if (GeoSharing.isGoogleMapsAvailable()) {
            val poi = viewModel.pointOfInterest
            startActivity(
                GeoSharing.createNavigationIntent(poi.coordinate,
                    poi.name
                ),
                null
            )
        } else {
            presentSdkError(
                formatString(R.string.share_location_error),
                GeoSharing.GOOGLE_MAPS_NOT_INSTALLED_ERROR,
                group = BannerGroup.NAVIGATION
            )
        }
    }

    companion object {
        /**
         * Sets the vehicle view model before the fragment is attached, which onCreate's observer
         * registration relies on.
         */
        fun newInstance(viewModel: VehiclePOIViewModel): VehiclePOIDetailCardFragment {
            val fragment = VehiclePOIDetailCardFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
