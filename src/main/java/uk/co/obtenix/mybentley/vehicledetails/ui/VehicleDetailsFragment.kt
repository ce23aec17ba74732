/*
 * Shows one vehicle's details: its image, its title, a note while the VIN awaits validation, the
 * model and VIN rows, and rows that open the rename screen (when nicknames may be edited), the
 * list of services to switch on or off, and the licence bundles. create assigns the view model,
 * which is kept through restorableState.
 */
package uk.co.obtenix.mybentley.vehicledetails.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import de.ixmevex.compose.widgets.BentleyListItem
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.license.ui.LicenseOverviewFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.RenameVehicleFragment
import uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.viewmodel.RenameVehicleViewModel
import uk.co.obtenix.mybentley.vehicledetails.ui.viewmodel.VehicleDetailsViewModel
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.VehicleServiceListFragment

/**
 * Everything on screen comes from viewModel; the fragment keeps no state of its own beyond that
 * reference and the null title.
 */
class VehicleDetailsFragment : BaseFragment() {

    companion object {
        /**
         * The view model is assigned right after construction, so a fragment should be built
         * through create and not through its bare constructor.
         */
        fun create(viewModel: VehicleDetailsViewModel) = VehicleDetailsFragment().apply { this.viewModel = viewModel }
    }

    /**
     * The view model is stored and brought back under a key made from the class's simple name,
     * here "viewModel<VehicleDetailsViewModel>", so two fragments of this class use the same key.
     */
    private var viewModel: VehicleDetailsViewModel by restorableState(
        key = "viewModel<${VehicleDetailsViewModel::class.simpleName}>"
    )

    /**
     * The Compose toolbar in Screen takes its title from uiState.vehicleTitle, so this property is
     * left null.
     */
    override var title: String? = null

    /**
     * The whole view is the composable Screen, hosted in a Compose view built for a BaseFragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) { Screen() }

    @Composable
    private fun Screen() {
        // collectAsState recomposes the list each time uiState emits, so rows appear and disappear
        // as the flags in the state change.
        val uiState by viewModel.uiState.collectAsState()
        val uiPresenting = LocalUIPresenting.current
        // Read once per composition; when it is null the licence row is left out, and the local
        // copy lets the click lambda further down use it as non-null.
        val licenseScreenViewModel = viewModel.vehicleViewModel.licenseScreenViewModel

        // The rows run top to bottom: image, pending note, property rows, rename, services,
        // licences.
        ToolbarContent(title = uiState.vehicleTitle) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    // The vehicle title doubles as the image's content description for
                    // accessibility.
                    Image(
                        painter = painterResource(uiState.imageRes),
                        contentDescription = uiState.vehicleTitle,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // This note shows only while the VIN is still being validated.
                if (uiState.vehicleValidationIsPending) {
                    item { BentleyListItem(title = composeString(R.string.vehicle_details_validation_pending)) }
                }
                // Each property item gives one row, with its title as a string resource and its
                // value as the row's content.
                items(uiState.vehiclePropertyItems) { BentleyListItem(title = composeString(it.title), content = it.value) }
                if (uiState.nickNameEnabled) {
                    item {
                        BentleyListItem(
                            modifier = Modifier.clickable {
                                // A new RenameVehicleViewModel is built on every tap from this
                                // view model's vehicle and vehicleManager, so nothing from an
                                // earlier rename screen carries over.
                                uiPresenting.pushFragment(
                                    RenameVehicleFragment.newInstance(RenameVehicleViewModel(viewModel.vehicle, viewModel.vehicleManager))
                                )
                            },
                            title = composeString(R.string.rename_vehicle_title),
                        )
                    }
                }
                item {
                    BentleyListItem(
                        modifier = Modifier.clickable {
                            // The services screen gets the service-list view model that this view
                            // model holds, not a fresh one, so switch states are shared with it.
                            uiPresenting.pushFragment(VehicleServiceListFragment.create(viewModel.vehicleServiceListViewModel))
                        },
                        title = composeString(R.string.vehicle_services_controls_and_services),
                    )
                }
                // This test uses the local captured above and not the property, so the value shown
                // and the value passed on click are the same non-null object.
                if (licenseScreenViewModel != null) {
                    item {
                        BentleyListItem(
                            modifier = Modifier.clickable {
                                uiPresenting.pushFragment(LicenseOverviewFragment.newInstance(licenseScreenViewModel))
                            },
                            title = composeString(R.string.cn),
                        )
                    }
                }
            }
        }
    }
}
