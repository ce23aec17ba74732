/*
 * Shows one trip in detail: a graph, a date line and a list of metric rows, with a list of metric
 * types and left and right panels that step through the view model's trips. The selected trip
 * lives in selectedMetricType. The graph, the date text and setupTripView all bind to it, so
 * changing it through the panels updates all three together. Each metric row binds to
 * viewModel.selectedMetric and restyles itself when that metric changes. newInstance must create
 * the fragment, because it sets viewModel and the lateinit metricTypeList that onCreate and
 * onCreateView read.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.mutableBindable
import de.ixmevex.viewbinders.bind
import de.ixmevex.viewbinders.bindText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRtsDiagramBinding
import uk.co.obtenix.mybentley.databinding.LayoutRtsTripInfoItemBinding
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.rts.ui.viewmodel.TripViewModel
import uk.co.obtenix.mybentley.ui.applyPaddingInsets
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.getLocalizedString
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

class RTSDiagramFragment : AppViewModelFragment<RTSViewModel>() {
    override val title: String? = null
    /**
     * Set only in newInstance; being lateinit, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var metricTypeList: List<RTSService.MetricType>
    /**
     * Holds the selected TripViewModel rather than a metric type; it stays null until onCreate
     * runs and remains null when there are no trips.
     */
    private val selectedMetricType: MutableBindable<TripViewModel?> = mutableBindable(null)

    companion object {
        fun newInstance(viewModel: RTSViewModel, metricTypeList: List<RTSService.MetricType>): RTSDiagramFragment {
            val fragment = RTSDiagramFragment()
            fragment.viewModel = viewModel
            fragment.metricTypeList = metricTypeList
            // Adds the view model's selectedMetric as a dependency of this bindable before any
            // view binds to it.
            fragment.selectedMetricType.addDependency(viewModel.selectedMetric)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts on the first trip in the current list; with an empty list it stays null, the date
        // text shows an empty string and no metric rows are added.
        selectedMetricType.value = viewModel.trips.value.firstOrNull()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRtsDiagramBinding.inflate(inflater, container, false)
        val recyclerView = binding.list
        // The list gets the same view model and metricTypeList, and uses the view lifecycle, so
        // its bindings end with the view rather than the fragment.
        recyclerView.adapter = RTSMetricDropdownAdapter(viewModel, metricTypeList, viewLifecycleOwner)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        binding.graph.setup(viewModel, viewLifecycleOwner, selectedMetricType)
        binding.footer.addView(createDivider(binding.root.context))
        binding.setupTripView()
        binding.title.bindText(viewLifecycleOwner, selectedMetricType) { _, trip ->
            (trip as TripViewModel?)?.formatStartTime(AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR_AND_WEEKDAY_ABR) ?: ""
        }
        // Step to the previous trip, wrapping around to the last one
        binding.leftPanel.setOnClickListener {
            val trips = viewModel.trips.value.toList()
            if (trips.isNotEmpty()) {
                val index = trips.indexOf(selectedMetricType.value)
                // indexOf gives -1 when the selection is null or no longer in the list, so both -1
                // and 0 go to the last trip. For example, with 3 trips index 0 gives 2 and index 2
                // gives 1.
                val previousIndex = if (index <= 0) {
                    trips.size - 1
                } else {
                    (index - 1) % trips.size
                }
                selectedMetricType.value = trips[previousIndex]
            }
        }
        // Step to the next trip, wrapping around to the first one
        binding.rightPanel.setOnClickListener {
            val trips = viewModel.trips.value.toList()
            if (trips.isNotEmpty()) {
                // An unmatched selection gives -1 + 1 = 0, the first trip; with 3 trips, index 2
                // gives (2 + 1) % 3 = 0, wrapping back to the start.
                val nextIndex = (trips.indexOf(selectedMetricType.value) + 1) % trips.size
                selectedMetricType.value = trips[nextIndex]
            }
        }
        binding.footer.applyPaddingInsets()
        return binding.root
    }

    // Rebuilds the metric rows whenever the selected trip changes
    private fun FragmentRtsDiagramBinding.setupTripView() {
        // Each run clears the container and adds rows for the trip current at that moment, so
        // repeated notifications never stack duplicate rows.
        selectedMetricType.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            launch(Dispatchers.Main) {
                val trip = selectedMetricType.value
                footer.removeAllViews()
                footer.addView(createDivider(root.context))
                if (trip != null) {
                    // Electric consumption, fuel consumption and zero-emission mileage appear only
                    // when the trip's show flags are set. Mileage, travel time and average speed
                    // appear whenever they have text. A null formattedValue skips that row, and
                    // the order here is the order on screen.
                    if (trip.electricConsumptionSupported.value) {
                        trip.electricConsumption.getFormattedText()?.let {
                            addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_electric_consumption), it,
                                    RTSService.MetricType.ELECTRIC_CONSUMPTION)
                        }
                    }
                    if (trip.fuelConsumptionSupported.value) {
                        trip.fuelConsumption.getFormattedText()?.let {
                            addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_fuel_consumption), it,
                                    RTSService.MetricType.FUEL_CONSUMPTION)
                        }
                    }
                    trip.drivenMileage.getFormattedText()?.let {
                        addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_driven_mileage), it,
                                RTSService.MetricType.DRIVEN_MILEAGE)
                    }
                    if (trip.zeroEmissionDistanceSupported.value) {
                        trip.zeroEmissionMileage.getFormattedText()?.let {
                            addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_mileage_zero_emission), it,
                                    RTSService.MetricType.MILEAGE_ZERO_EMISSION)
                        }
                    }
                    trip.travelTime.getFormattedText()?.let {
                        addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_travel_time), it,
                                RTSService.MetricType.TRAVEL_TIME)
                    }
                    trip.averageSpeed.getFormattedText()?.let {
                        addMetricItem(this@setupTripView, getLocalizedString(R.string.rts_metric_average_speed), it,
                                RTSService.MetricType.AVERAGE_SPEED)
                    }
                }
            }
        }
    }

    private fun addMetricItem(binding: FragmentRtsDiagramBinding, title: String, info: String, metricType: RTSService.MetricType) {
        // Inflated with the container as parent only for its layout params, with attachToParent
        // false; addView below attaches it, followed by its own divider.
        val itemBinding = LayoutRtsTripInfoItemBinding.inflate(layoutInflater, binding.footer, false)
        itemBinding.title.text = title
        itemBinding.info.text = info
        val context = binding.root.context
        itemBinding.title.compoundDrawablePadding = context.convertDimension(7.0F).toInt()
        // Highlights the row of the currently selected metric
        itemBinding.title.bind(viewLifecycleOwner, viewModel.selectedMetric) { view, _ ->
            if (viewModel.selectedMetric.value == metricType) {
                view.typeface = ResourcesCompat.getFont(context, R.font.font_selected)
                itemBinding.indicator.visibility = View.VISIBLE
            } else {
                view.typeface = ResourcesCompat.getFont(context, R.font.font_default)
                itemBinding.indicator.visibility = View.GONE
            }
        }
        // The info text follows the same rule as the title, but it has no indicator to toggle.
        itemBinding.info.bind(viewLifecycleOwner, viewModel.selectedMetric) { view, _ ->
            view.typeface = if (viewModel.selectedMetric.value == metricType) {
                ResourcesCompat.getFont(context, R.font.font_selected)
            } else {
                ResourcesCompat.getFont(context, R.font.font_default)
            }
        }
        binding.footer.addView(itemBinding.root)
        val divider = createDivider(context)
        binding.footer.addView(divider)
    }

    private fun createDivider(context: Context): View {
        val view = View(context)
        view.setBackgroundColor(color(R.color.divider))
        // -1 is MATCH_PARENT, so the line spans the container at a height of 1 pixel, and its
        // start margin of 16 dp indents it from the start edge.
        val layoutParams = LinearLayout.LayoutParams(-1, 1)
        layoutParams.marginStart = context.convertDimension(16.0F).toInt()
        view.layoutParams = layoutParams
        return view
    }
}
