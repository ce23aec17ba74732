/*
 * Shows a vehicle picker for the VSR widget as a vertical list built from the view model's vehicle
 * items, with a header placed before them when the backend is not enabled. Each row binds its
 * name, VIN text and image to its item's view model, and its bottom margin depends on its position
 * in the list. Clicking a row that has a VIN and available remote services passes that VIN to
 * selectVehicle. The header's button restarts MainActivity in a cleared task and finishes the
 * hosting activity. The toolbar's title, subtitle and navigation icon come from fields set at
 * construction and from editMode.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.fullstory.FS

import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.WidgetVsrFragmentVehiclePickerBinding
import uk.co.obtenix.mybentley.databinding.WidgetVsrItemLoggedOutBinding
import uk.co.obtenix.mybentley.databinding.WidgetVsrItemVehiclePickerBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.StaticViewBindingItem
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.bindTextToValue
import uk.co.obtenix.mybentley.widgets.vsr.ui.viewmodel.VSRWidgetVehiclePickerViewModel
import uk.co.obtenix.mybentley.util.kotlin.formatString

/**
 * Built through newInstance, which attaches the view model with withViewModel.
 */
internal class VSRWidgetVehiclePickerFragment : ToolBarViewModelFragment<VSRWidgetVehiclePickerViewModel>() {
    companion object {
        fun newInstance(viewModel: VSRWidgetVehiclePickerViewModel) =
            VSRWidgetVehiclePickerFragment().withViewModel(viewModel)
    }


    /**
     * editMode starts false, so the navigation icon stays hidden unless editMode is set to true.
     */
    override fun showsNavigationIcon(): Boolean {
        return editMode
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = WidgetVsrFragmentVehiclePickerBinding.inflate(inflater, container, false)

        binding.recyclerView.apply {
            applyRecyclerViewPaddingInsets()

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.adapter = listAdapter<VSRWidgetVehiclePickerViewModel.VSRWidgetVehicleDetailsViewModel>(
                viewLifecycleOwner,
                inflater
            ) {
                // The header is added before the vehicle rows are supplied, so it sits above them.
                items {
                    // Logged-out users get a header that leads back into the app
                    if (!LoginManager.isBackendEnabled()) {
                        header = StaticViewBindingItem(WidgetVsrItemLoggedOutBinding::inflate) { loggedOutBinding, _ ->
                            loggedOutBinding.bindLoggedOutButton()
                        }
                    }
                    mainItemList = viewModel.vehicleItems
                    mainItem = ViewBindingItem<VSRWidgetVehiclePickerViewModel.VSRWidgetVehicleDetailsViewModel, WidgetVsrItemVehiclePickerBinding>(WidgetVsrItemVehiclePickerBinding::inflate) { itemBinding, _, item, _ ->
                        val itemCount = viewModel.vehicleItems.value.size
                        val position = viewModel.vehicleItems.value.indexOf(item)
                        itemBinding.bindVehicleItem(item, viewLifecycleOwner, position, itemCount)
                    }
                }
                // isClickable and onItemClicked both check for a VIN, so a row without one is
                // neither clickable nor able to select a vehicle.
                click {
                    // Only vehicles with a VIN and available remote services can be picked
                    isClickable = { it.vehicle?.vin != null && it.remoteServicesAvailable.value }
                    onItemClicked = { item ->
                        item.vehicle?.vin?.let { viewModel.selectVehicle(it) }
                    }
                }
            }
        }

        return binding.root
    }

    fun WidgetVsrItemLoggedOutBinding.bindLoggedOutButton() {
        button.setOnClickListener {
            val openVSR = Intent(requireContext(), MainActivity::class.java)
            // These flags start MainActivity in a new task and clear the activities already in
            // that task, and finish() then closes the hosting activity as well.
            openVSR.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(openVSR)
            requireActivity().finish()
        }
    }

    fun WidgetVsrItemVehiclePickerBinding.bindVehicleItem(
        details: VSRWidgetVehiclePickerViewModel.VSRWidgetVehicleDetailsViewModel,
        viewLifecycleOwner: LifecycleOwner,
        position: Int,
        totalItems: Int
    ) {
        // The cast requires the container's layout params to be MarginLayoutParams. For example,
        // with 3 vehicles, positions 0 and 1 get the R.dimen.g size as their bottom margin and
        // position 2 gets 0.
        layout.layoutParams = (layout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Ensure last item has no bottom margin
            bottomMargin = when (position) {
                (totalItems - 1) -> 0
                else -> root.context.resources.getDimensionPixelSize(R.dimen.g)
            }
        }
        titleView.bindTextToValue(viewLifecycleOwner, details.displayName)
        subtitleView.bindTextToValue(viewLifecycleOwner, details.vinText)
        // The image is set through FS only when count is non-null.
        details.count?.let { FS.Resources_setImageResource(imageView, it) }
    }

    var editMode = false

    /**
     * Both strings are resolved when the fragment is constructed, and subtitle chooses between two
     * resources based on whether the backend is enabled at that moment.
     */
    private val titleString = formatString(R.string.Uo)
    private val subtitle = if (!LoginManager.isBackendEnabled()) formatString(R.string.Oo) else formatString(R.string.Uo)

    /**
     * titleText returns subtitle, while title returns titleString.
     */
    override val titleText: String get() = subtitle

    override val title: String get() = titleString

    /**
     * Back is always consumed: the fragment pops the back stack and reports the event as handled.
     */
    override fun onBackPressed(): Boolean {
        popBackStack()
        return true
    }
}
