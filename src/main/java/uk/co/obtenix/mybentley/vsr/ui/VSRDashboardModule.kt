/*
 * Builds a dashboard card showing vehicle status from a VSRDashboardModuleViewModel: fuel and
 * range panels, a metric grid, tyre and vehicle-metric lists, and a notice shown when the feature
 * is deactivated. onViewCreated wires everything once. Each RecyclerView gets an adapter that
 * copies a bindable list and rebuilds itself whenever that list changes, and most lists are shown
 * only while isEnabled holds. The range area is chosen by how many visibleItems there are: one
 * item uses the single panel and three use the combined panel. A Reload event carrying this
 * module's VIN makes the module wake up the currently selected vehicle on the main thread.
 */
package uk.co.obtenix.mybentley.vsr.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.combineBindables
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bind
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleVsrBinding
import uk.co.obtenix.mybentley.databinding.LayoutVsrMetricsItemBinding
import uk.co.obtenix.mybentley.databinding.LayoutVsrVehicleMetricsItemBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.observables.iconRes
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.ui.bindTextToValue
import uk.co.obtenix.mybentley.util.kotlin.DestroyableLifecycleOwner
import uk.co.obtenix.mybentley.util.kotlin.destroyableLifecycleOf
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vsr.data.VSRService
import uk.co.obtenix.mybentley.vsr.data.model.VSRViewDependentAction
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRDashboardModuleViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRMetricsViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricsViewModel

/**
 * Most list data is read from viewModel.viewModel, a nested view model whose service must be a
 * VSRService.
 */
class VSRDashboardModule internal constructor(
    val viewModel: VSRDashboardModuleViewModel
) : BoundDashboardModule(), WakeUpPresenting {

    /**
     * Exposes the view model's visibility so the hosting dashboard shows or hides this card from
     * the same source.
     */
    override val visibleBindable = viewModel.visibleBindable

    override val viewBinding: FragmentDashboardModuleVsrBinding by viewBinding(FragmentDashboardModuleVsrBinding::inflate)

    // Owns the range panels' observers of one range update; the next update destroys it.
    private var rangesLifecycleOwner: DestroyableLifecycleOwner? = null

    /**
     * Each setup step only reads viewBinding and viewLifecycleOwner, so this must run after the
     * view exists. updateRangeContainerVisibility reads visibleItems here. observeRanges keeps the
     * container and panel contents current afterwards.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        bindDeactivationInformation()
        updateRangeContainerVisibility()
        setUpCarRangeList()
        setUpVehicleMetricsList()
        setUpTyreMetricsList()
        setUpFuelRangeList()
        observeRanges()
        registerVehicleActionReceiver()
    }

    private fun registerVehicleActionReceiver() {
        // The VIN is captured once, and every later event is compared against this value.
        val vin = viewModel.viewModel.service.vin

        // Wakes the selected vehicle up again when a reload is requested for this vehicle
        AppEventQueues.bindEventReceiver(this, object : EventReceiver {
            // Returns false for any event that is not a Reload for this VIN, and true once it has
            // handled one.
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is VSRViewDependentAction.Reload) {
                    return false
                }
                if (event.vin != vin) {
                    return false
                }
                // The wake-up runs on the main dispatcher. Nothing happens when there is no user
                // account, no selected vehicle view model, or a null value.
                withContext(Dispatchers.Main) {
                    viewModel.userAccountViewModel?.selectedVehicleViewModel?.value?.let { launchWakeUpRequest(it) }
                }
                return true
            }
        })
    }

    private fun observeRanges() {
        // Passing true runs updateRanges at once with the current list, then again on every change
        // while the view lifecycle is active.
        viewModel.itemsBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) { updateRanges() }
    }

    private fun setUpCarRangeList() {
        val recyclerView = viewBinding.firstList

        // The grid is visible exactly while isEnabled is true.
        recyclerView.bindVisibility(viewLifecycleOwner, viewModel.isEnabled)

        recyclerView.adapter = Adapter(viewModel.viewModel.carRangeItems, viewLifecycleOwner)
        // Uses two columns, so four metrics form two rows of two. setHasFixedSize tells
        // RecyclerView that its own size does not depend on adapter changes.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2, RecyclerView.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(VSRGridItemDecorator(recyclerView.context, 1, 2))
    }

    private fun setUpFuelRangeList() {
        val recyclerView = viewBinding.secondList

        recyclerView.bindVisibility(viewLifecycleOwner, viewModel.isEnabled)

        // Fuel range items use the same Adapter as the car range grid, but are laid out in a
        // single column.
        recyclerView.adapter = Adapter(viewModel.viewModel.fuelRangeItems, viewLifecycleOwner)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply {
            orientation = RecyclerView.VERTICAL
        }
        recyclerView.addItemDecoration(VSRGridItemDecorator(recyclerView.context, 1, 1))
    }

    private fun setUpTyreMetricsList() {
        val recyclerView = viewBinding.thirdList
        // This list has no bindVisibility call of its own. Its visibility comes only from the
        // combined binding below.
        recyclerView.adapter = VehicleItemAdapter(viewModel.viewModel.tyreMetrics, viewLifecycleOwner)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply {
            orientation = RecyclerView.VERTICAL
        }
        // Only shown while enabled and as long as no tyre metric is unavailable or invalid
        recyclerView.bindVisibility(viewLifecycleOwner, viewModel.isEnabled, viewModel.viewModel.tyreMetrics) { _, enabled, tyreMetrics ->
            if (enabled == true) {
                (tyreMetrics as List<VSRVehicleMetricsViewModel>).all { !it.isUnavailable && !it.isInvalid }
            } else {
                false
            }
        }
    }

    private fun setUpVehicleMetricsList() {
        val recyclerView = viewBinding.fourthList

        recyclerView.bindVisibility(viewLifecycleOwner, viewModel.isEnabled)
        recyclerView.adapter = VehicleItemAdapter(viewModel.viewModel.vehicleMetrics, viewLifecycleOwner)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply {
            orientation = RecyclerView.VERTICAL
        }
        val divider = DividerItemDecoration(recyclerView.context, RecyclerView.VERTICAL)
        // The app's divider drawable replaces the default divider only when it resolves. Otherwise
        // DividerItemDecoration keeps its built-in drawable.
        ResourcesCompat.getDrawable(recyclerView.context.resources, R.drawable.divider, null)?.let {
            divider.setDrawable(it)
        }
        recyclerView.addItemDecoration(divider)
    }

    private fun bindDeactivationInformation() {
        viewBinding.deactivatedInformation.apply {
            // The deactivation notice is the inverse of the lists: it is visible exactly while
            // isEnabled is false.
            container.bindVisibilityInverted(lifecycleOwner = viewLifecycleOwner, bindable = viewModel.isEnabled)
            textView.text = viewModel.formatTitle
            // The icon is re-resolved through the application context's resources every time
            // deactivationReason changes.
            imageButton.bind(viewLifecycleOwner, viewModel.deactivationReason) { button, _ ->
                val icon =
                    ResourcesCompat.getDrawable(ApplicationContextProvider.applicationContext.resources, viewModel.deactivationReason.value.iconRes, null)
                button.setImageDrawable(icon)
            }
            imageButton.setOnClickListener {
                // Title and reason description are read at click time, so the dialog reflects the
                // current reason.
                showDialog(AlertDialogs.createMessageDialog(viewModel.formatTitle, viewModel.deactivationReason.value.userfacingString))
            }
        }
    }

    /**
     * Binds one VSRMetricsViewModel to a grid cell. Its observers are owned by the holder itself,
     * which is passed as the lifecycle owner.
     */
    private class MetricViewHolder(internal val binding: LayoutVsrMetricsItemBinding, parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter.BindableViewHolder<VSRMetricsViewModel>(binding.root, parentLifecycleOwner) {

        private val root: ConstraintLayout = binding.root

        override fun bindData(item: VSRMetricsViewModel, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            // Recomputes when valueText or state changes. kind and isWarning are read as plain
            // values at that moment. Example: LIGHTS with isWarning true gives the
            // vsrLightsWarning string. A tyre, oil, mileage or inspection kind with a null
            // valueText gives "". Any other kind gives "".
            val actionBindable = combineBindables(item.valueText, item.state) {
                when (item.kind.value) {
                    VSRMetricsViewModel.Kind.LIGHTS -> if (item.isWarning.value) getStringWithArgs(R.string.vsrLightsWarning) else getStringWithArgs(R.string.vsrLightsOk)
                    VSRMetricsViewModel.Kind.TYRES_LEFT_FRONT, VSRMetricsViewModel.Kind.TYRES_RIGHT_FRONT, VSRMetricsViewModel.Kind.TYRES_LEFT_REAR, VSRMetricsViewModel.Kind.TYRES_RIGHT_REAR -> item.valueText.value.orEmpty()
                    VSRMetricsViewModel.Kind.OIL_LEVEL, VSRMetricsViewModel.Kind.OIL_SERVICE, VSRMetricsViewModel.Kind.MILEAGE, VSRMetricsViewModel.Kind.SERVICE_INSPECTION -> item.valueText.value.orEmpty()
                    else -> ""
                }
            }
            // Name, icon and warning badge are set once per bind and are not updated if kind or
            // isWarning change later.
            val kind = item.kind.value
            binding.nameTv.text = kind.getKindLabel()
            binding.iconIv.setImageDrawable(kind.getKindIcon(root.context))
            binding.imageViewWarningVsrMetricsItem.setVisible(item.isWarning.value)

            // Notifying with true fills actionTv immediately, so a recycled cell never keeps the
            // previous item's text.
            actionBindable.addLifecycleObserverNotifying(this, true) {
                binding.actionTv.text = actionBindable.value
            }
        }
    }

    /**
     * Feeds the grid and fuel lists. It replaces the whole item list on every change instead of
     * computing differences.
     */
    private inner class Adapter(metricsBindable: ValueBindable<List<VSRMetricsViewModel>>, private val parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter<VSRMetricsViewModel>() {

        /**
         * Starts from a snapshot of the bindable so the first layout already has items.
         */
        override var items: List<VSRMetricsViewModel> = metricsBindable.value

        init {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            // notifyDataSetChanged rebinds every visible cell.
            metricsBindable.addLifecycleObserver(parentLifecycleOwner) {
                items = metricsBindable.value
                notifyDataSetChanged()
            }
        }

        /**
         * Item ids equal positions, so an item that moves to another index gets a different id.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MetricViewHolder {
            return MetricViewHolder(LayoutVsrMetricsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), parentLifecycleOwner)
        }
    }

    /**
     * Declared inner so bindMetricItem can call the module's requireContext when resolving colours
     * and drawables.
     */
    private inner class VehicleMetricViewHolder(internal val binding: LayoutVsrVehicleMetricsItemBinding, parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter.BindableViewHolder<VSRVehicleMetricsViewModel>(binding.root, parentLifecycleOwner) {

        private val root: ConstraintLayout = binding.root

        override fun bindData(item: VSRVehicleMetricsViewModel, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            // The header label and icon come from the type value read at bind time.
            binding.vsrMetricName10.text = item.type.value.getTypeLabel()
            binding.vsrMetricIcon2.setImageDrawable(item.type.value.getTypeIcon(root.context))

            // Each wheel position is bound through bindMetricItem with its own views and
            // accessibility label. Only the rear positions pass isRear as true.
            val item1 = item.leftFront
            bindMetricItem(
                item1,
                binding.contentLayout,
                binding.vsrMetricIcon4,
                binding.vsrMetricName1,
                binding.vsrMetricName2,
                getStringWithArgs(R.string.vsrLeftFront)
            )
            val item2 = item.rightFront
            bindMetricItem(
                item2,
                binding.middleLayout,
                binding.vsrMetricIcon5,
                binding.vsrMetricName3,
                binding.vsrMetricName4,
                getStringWithArgs(R.string.vsrRightFront)
            )
            val item3 = item.leftRear
            bindMetricItem(
                item3,
                binding.sideLayout,
                binding.vsrMetricIcon6,
                binding.vsrMetricName5,
                binding.vsrMetricName6,
                getStringWithArgs(R.string.vsrLeftRear),
                true
            )
            val item4 = item.rightRear
            bindMetricItem(
                item4,
                binding.bottomLayout,
                binding.vsrMetricIcon7,
                binding.vsrMetricName7,
                binding.vsrMetricName9,
                getStringWithArgs(R.string.vsrRightRear),
                true
            )
            val record = item.roof
            // The roof row appears only when a roof metric exists. For SUNROOF the text is the
            // sunroof label followed by the open status text from getOpenStatusText.
            if (record != null) {
                val recordName = when (record.type) {
                    VSRVehicleMetricViewModel.Type.SUNROOF -> getStringWithArgs(R.string.vsrSunroof)
                    VSRVehicleMetricViewModel.Type.CONVERTIBLE_TOP -> getStringWithArgs(R.string.vsrConvertibleTop)
                    else -> null
                }
                val recordState = record.type.getOpenStatusText(record.openStatus.value)
                binding.vsrMetricName8.visibility = View.VISIBLE
                binding.vsrMetricIcon8.setVisible(record.isWarning.value)
                binding.vsrMetricName8.text = "$recordName $recordState"
            } else {
                // Without a roof metric, the text and warning are hidden and the text is cleared,
                // so a recycled row shows nothing stale.
                binding.vsrMetricIcon8.visibility = View.GONE
                binding.vsrMetricName8.visibility = View.GONE
                binding.vsrMetricName8.text = null
            }

            // When metrics is null this whole block is skipped, and these views keep whatever
            // visibility they already had.
            item.metrics?.let {
                // An empty collection becomes null, so forEach is skipped and both labels stay
                // null.
                val metrics = it.toList().ifEmpty { null }
                var firstLabel: String? = null
                var secondLabel: String? = null
                metrics?.forEach { metric ->
                    when (metric) {
                        // Matching is by equality with the first element. That element fills
                        // metricsFirst, and every other element writes metricsThird, so with three
                        // metrics the last one wins.
                        metrics[0] -> {
                            val kind = metric.kind.value
                            firstLabel = kind.getKindLabel()
                            binding.vsrMetricsItem1.iconIv.setImageDrawable(kind.getKindIcon(root.context))
                            binding.vsrMetricsItem1.nameTv.text = kind.getKindLabel()
                            binding.vsrMetricsItem1.actionTv.text = actionText(metric).value
                            binding.vsrMetricsItem1.imageViewWarningVsrMetricsItem.setVisible(metric.isWarning.value)
                        }
                        else -> {
                            val kind = metric.kind.value
                            secondLabel = kind.getKindLabel()
                            binding.vsrMetricsItem6.iconIv.setImageDrawable(kind.getKindIcon(root.context))
                            binding.vsrMetricsItem6.nameTv.text = kind.getKindLabel()
                            binding.vsrMetricsItem6.actionTv.text = actionText(metric).value
                            binding.vsrMetricsItem6.imageViewWarningVsrMetricsItem.setVisible(metric.isWarning.value)
                        }
                    }
                }
                // Example: one metric shows the dividers, the first cell and the empty
                // placeholder, and hides the third cell. Two metrics show both cells and hide the
                // placeholder. An empty list hides all of them.
                binding.separatorTop.setVisible(firstLabel != null)
                binding.separatorBottom.setVisible(firstLabel != null)
                binding.vsrMetricsItem1.constraintLayoutVsrMetricsItem.setVisible(firstLabel != null)
                binding.vsrMetricsItem6.constraintLayoutVsrMetricsItem.setVisible(secondLabel != null)
                binding.vsrMetricsItem3.linearLayoutVsrMetricsItemEmpty.setVisible(firstLabel != null && secondLabel == null)
            }
        }

        /**
         * Fills one wheel or opening slot. Its text bindable drives the slot's visibility, title
         * and content description. Its colour bindable chooses the active or inactive icon. With a
         * null metric, no observers are added; a rear slot is hidden and other views are left
         * untouched.
         */
        private fun bindMetricItem(
            metric: VSRVehicleMetricViewModel?,
            constraintLayout: ConstraintLayout,
            image: ImageView,
            title: TextView,
            subtitle: TextView,
            contentDescription: String,
            isRear: Boolean = false
        ) {
            // Both bindables are created fresh on each call. A null colour value renders the
            // inactive icon.
            val icColor = mutableBindableOf<Boolean?>(null)
            val actionBindable = mutableBindableOf<String?>(null)

            if (metric != null) {
                // icColor is tied to metric.isWarning as a dependency (addDependency), and is also
                // seeded with its current value so the first render is correct.
                icColor.addDependency(metric.isWarning)
                icColor.value = metric.isWarning.value
                // A tyre shows its valueText. When that is missing, it shows "--" and forces the
                // inactive icon even if the metric warns.
                if (metric.type == VSRVehicleMetricViewModel.Type.TYRE) {
                    val value = metric.valueText?.value
                    if (value != null) {
                        actionBindable.value = value
                    } else {
                        // No tyre value known: show a placeholder without warning
                        actionBindable.value = "--"
                        icColor.value = false
                    }
                    val bindText = metric.subtitle?.value
                    // The subtitle is shown only when the tyre has subtitle text. Its text is set
                    // even when null, which clears stale content.
                    subtitle.setVisible(bindText != null)
                    subtitle.text = bindText
                } else {
                    // For other types the text comes from the open status. A null result hides the
                    // whole slot through the observer below.
                    actionBindable.value = metric.type.getOpenStatusText(metric.openStatus.value)
                }
                actionBindable.addLifecycleObserverNotifying(this, true) {
                    constraintLayout.setVisible(actionBindable.value != null)
                    title.text = actionBindable.value
                    // The content description joins the position label and the value, for example
                    // "<position>, <value>".
                    title.contentDescription = "$contentDescription, ${actionBindable.value}"
                }
                icColor.addLifecycleObserverNotifying(this, true) {
                    // true gives iconActive tinted with colorActive. false or null gives
                    // iconInactive tinted with colorInactive. The tint is skipped if the drawable
                    // does not resolve.
                    val color = if (icColor.value == true) viewContext.resources.getColor(R.color.colorActive, null) else viewContext.resources.getColor(R.color.colorInactive, null)
                    val drawable = if (icColor.value == true) ContextCompat.getDrawable(viewContext, R.drawable.iconActive) else ContextCompat.getDrawable(viewContext, R.drawable.iconInactive)
                    drawable?.setTint(color)
                    image.setImageDrawable(drawable)
                }
                // The early return keeps the code below limited to the case where no metric
                // exists.
                return
            }
            if (isRear) {
                actionBindable.value = null
                icColor.value = null
                constraintLayout.setVisible(false)
            }
        }

        /**
         * HOOD and TRUNK map to a warning or OK string according to isWarning. Every other kind
         * maps to "". The result is a fixed bindable built from values at call time, so it does
         * not follow later changes.
         */
        private fun actionText(metricViewModel: VSRMetricsViewModel): ValueBindable<String> {
            val text = when (metricViewModel.kind.value) {
                VSRMetricsViewModel.Kind.HOOD -> if (metricViewModel.isWarning.value) getStringWithArgs(R.string.vsrHoodWarning) else getStringWithArgs(R.string.vsrHoodOk)
                VSRMetricsViewModel.Kind.TRUNK -> if (metricViewModel.isWarning.value) getStringWithArgs(R.string.vsrTrunkWarning) else getStringWithArgs(R.string.vsrTrunkOk)
                else -> ""
            }
            return bindableOf(value = text)
        }
    }

    /**
     * Feeds the tyre and vehicle-metric lists and follows the same replace-all-and-rebind pattern
     * as Adapter. It uses the default item ids.
     */
    private inner class VehicleItemAdapter(metricsBindable: ValueBindable<List<VSRVehicleMetricsViewModel>>, private val parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter<VSRVehicleMetricsViewModel>() {

        override var items: List<VSRVehicleMetricsViewModel> = metricsBindable.value

        init {
            metricsBindable.addLifecycleObserver(parentLifecycleOwner) {
                items = metricsBindable.value
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleMetricViewHolder {
            return VehicleMetricViewHolder(LayoutVsrVehicleMetricsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), parentLifecycleOwner)
        }
    }

    companion object : DashboardModule.Initializer {
        /**
         * Returns null whenever VSRDashboardModuleViewModel.create returns null, so no module
         * exists for that vehicle or account.
         */
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?): VSRDashboardModule? {
            VSRDashboardModuleViewModel.create(vehicleViewModel, userAccountViewModel)?.let {
                return VSRDashboardModule(it)
            }
            return null
        }
    }

    /**
     * Example: one item fills the single panel, and three items fill the combined panel. Zero, two
     * or four items hide both panels and bind nothing.
     */
    private fun updateRanges() {
        val viewModels = viewModel.itemsBindable.value
        // Observers of the previous items stop here, so only the current items drive the panels.
        rangesLifecycleOwner?.destroy()
        val rangesOwner = viewLifecycleOwner.destroyableLifecycleOf().also { rangesLifecycleOwner = it }
        updateRangeContainerVisibility()
        viewBinding.singleRange.contentLayout.setVisible(viewModels.size == 1)
        viewBinding.combinedRange.constraintLayoutVsrCombinedRange.setVisible(viewModels.size == 3)
        when (viewModels.size) {
            1 -> {
                val first = viewModels.first()
                viewBinding.singleRange.unitText.text = first.title
                viewBinding.singleRange.rangeText.bindTextToValue(rangesOwner, first.range)
                viewBinding.singleRange.fuelDrawing.iconValue.setImageDrawable(first.icon)
                // The percentage text is written once from the current level and does not follow
                // later changes, unlike the progress bar below.
                viewBinding.singleRange.fuelDrawing.textViewLevelVsrFuel.text = "${first.level.value ?: 0}%"
                with(viewBinding.singleRange.fuelDrawing.progressBarVsrFuel) {
                    // A null level is drawn as 0. The first call passes false, and later updates
                    // from the level observer use the single-argument form.
                    setProgress(viewModels.first().level.value?.toFloat() ?: 0f, false)
                    viewModels.first().level.addLifecycleObserver(rangesOwner) {
                        setProgress(viewModels.first().level.value?.toFloat() ?: 0f)
                    }
                    // refresh is called once after the initial progress value has been set.
                    applyDisplayedProgress()
                }
            }
            // In the combined panel, the first item supplies only a title, an icon and the overall
            // range. The second and third items each add a level bar, a percentage and their own
            // range.
            3 -> {
                val first = viewModels[0]
                val second = viewModels[1]
                val third = viewModels[2]
                with(viewBinding.combinedRange) {
                    firstTitle.text = first.title
                    firstIcon.setImageDrawable(first.icon)
                    textViewCombinedRangeVsrCombinedRange.bindTextToValue(rangesOwner, first.range)
                    // Recomputes the label whenever the level changes. For example, a level of 45
                    // gives "45%".
                    val secondLevelText = combineBindables<String?>(second.level) { "${second.level.value ?: 0}%" }
                    secondRange.iconValue.setImageDrawable(second.icon)
                    secondRange.textViewLevelVsrFuel.bindTextToValue(rangesOwner, secondLevelText)
                    secondTitle.text = second.title
                    textViewPrimaryRangeVsrCombinedRange.bindTextToValue(rangesOwner, second.range)
                    val thirdLevelText = combineBindables<String?>(third.level) { "${third.level.value ?: 0}%" }
                    thirdRange.iconValue.setImageDrawable(third.icon)
                    thirdRange.textViewLevelVsrFuel.bindTextToValue(rangesOwner, thirdLevelText)
                    thirdTitle.text = third.title
                    textViewSecondaryRangeVsrCombinedRange.bindTextToValue(rangesOwner, third.range)
                }
                // The second item's level bar gets its initial value, then follows level changes
                // until the next range update.
                viewBinding.combinedRange.secondRange.progressBarVsrFuel.apply {
                    setProgress(viewModels[1].level.value?.toFloat() ?: 0f, false)
                    viewModels[1].level.addLifecycleObserver(rangesOwner) {
                        setProgress(viewModels[1].level.value?.toFloat() ?: 0f)
                    }
                }

                // The third item's level bar is handled the same way as the second.
                viewBinding.combinedRange.thirdRange.progressBarVsrFuel.apply {
                    setProgress(viewModels[2].level.value?.toFloat() ?: 0f, false)
                    viewModels[2].level.addLifecycleObserver(rangesOwner) {
                        setProgress(viewModels[2].level.value?.toFloat() ?: 0f)
                    }
                }

                with(viewBinding.combinedRange) {
                    // Both bars are refreshed only after both have their initial progress.
                    secondRange.progressBarVsrFuel.applyDisplayedProgress()
                    thirdRange.progressBarVsrFuel.applyDisplayedProgress()
                }
            }
        }
    }

    private fun updateRangeContainerVisibility() {
        // The container is visible only for one or three items. This is evaluated at view
        // creation and again on every range update.
        viewBinding.listLayout.setVisible(viewModel.itemsBindable.value.size == 1 || viewModel.itemsBindable.value.size == 3)
    }
}
