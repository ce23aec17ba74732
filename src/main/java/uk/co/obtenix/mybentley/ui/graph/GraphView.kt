/*
 * Draws a horizontally scrolling bar chart of trips: each trip is a RecyclerView item whose bar
 * height is scaled against an axis maximum, and a grid and axis labels are drawn from that same
 * scale. setup must run before anything else; it wires up the list and then observes the selected
 * maximum, the metric, the trip list and the selected trip. When the maximum changes, updateScale
 * recomputes the scale fields in a fixed order, and a posted callback redraws the grid and labels.
 * Selecting a trip scrolls to it and marks the selection as pending. When scrolling goes idle, a
 * floating indicator is animated onto the selected bar.
 */
package uk.co.obtenix.mybentley.ui.graph

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bind
import de.ixmevex.viewbinders.bindText
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.LayoutGraphBinding
import uk.co.obtenix.mybentley.databinding.LayoutGraphItemBinding
import uk.co.obtenix.mybentley.databinding.LayoutGraphLabelBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.navigation.UIThreadUtil
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.rts.ui.viewmodel.TripViewModel
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.AppDateUtils

class GraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this LinearLayout during construction, so child views exist before
     * setup runs.
     */
    private val binding = LayoutGraphBinding.inflate(LayoutInflater.from(context), this, true)

    private lateinit var viewModel: RTSViewModel
    private lateinit var trips: List<TripViewModel>
    private lateinit var selectedTrip: MutableBindable<TripViewModel?>
    private lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Number of grid segments. computeMajorStep sets it first, then updateScale overwrites it with
     * labelValues.size - 1 so that it matches the drawn labels.
     */
    private var segmentCount: Int = 0
    private var labelStep: Int = 0
    /**
     * The larger of roundedMax and the truncated current maximum; buildLabelValues keeps adding
     * labels until they pass this value.
     */
    private var axisMax: Int = 0
    private lateinit var currentMaxValue: ValueBindable<Double>
    private var labelValues: List<Int> = emptyList()
    private var roundedMax: Int = 0
    private var selectedPosition: Int = 0
    /**
     * Holds the selection index from before the latest change, so moveIndicator can start the
     * animation from the old bar.
     */
    private var previousPosition: Int = 0
    /**
     * Set when the selection changes and cleared only after moveIndicator finds a holder for the
     * target, so a later idle scroll retries it.
     */
    private var selectionPending: Boolean = false

    private lateinit var layoutManager: CenterLayoutManager

    private val barMaxHeight: Int
        get() = measuredHeight - 95.dpToPx(context)

    private val graphOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Runs on each scroll-state change and only acts when the list has come to rest with a
        // selection still waiting for its indicator.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (selectionPending) {
                    moveIndicator(selectedPosition)
                }
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    fun setup(rtsViewModel: RTSViewModel, lifecycleOwner: LifecycleOwner, selectedTrip: MutableBindable<TripViewModel?>) {
        this.viewModel = rtsViewModel
        this.trips = rtsViewModel.trips.value
        this.selectedTrip = selectedTrip
        this.lifecycleOwner = lifecycleOwner
        this.currentMaxValue = rtsViewModel.selectedMaxValue
        binding.graphRecycler.apply {
            layoutManager = CenterLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            // Keeps a typed reference so the position checks in scrollToTrip and moveIndicator can
            // use CenterLayoutManager members.
            this@GraphView.layoutManager = this.layoutManager as CenterLayoutManager
            adapter = Adapter(trips, lifecycleOwner)
            addOnScrollListener(graphOnScrollListener)
        }
        // The scale fields are recomputed right away, but drawing is deferred with post so that
        // barMaxHeight reads a measured height.
        currentMaxValue.addLifecycleObserverNotifying(lifecycleOwner, true) {
            updateScale(currentMaxValue.value)
            post {
                binding.graphGrid.setGridData(segmentCount, barMaxHeight.toFloat())
                rebuildLabels()
            }
        }
        // Shows the selected trip's formatted value with any "Ø " prefix removed, or an empty
        // string when no trip is selected.
        binding.textViewYLabel2.bindText(lifecycleOwner, viewModel.selectedMetric, selectedTrip) { _, metric, trip ->
            return@bindText (trip as TripViewModel?)?.createFormattedValue(metric as RTSService.MetricType, false)?.getFormattedText()?.replace("Ø ", "") ?: ""
        }
        binding.textViewYLabel3.bindText(lifecycleOwner, viewModel.selectedMetric) { _, _ ->
            val metricType = viewModel.selectedMetric.value
            val unit = RTSViewModel.metricUnit(metricType)
            val label = unit?.getCurrentUnitLabel()
            // Longer unit labels need extra room on the left of the axis
            val padding = label?.let {
                // For example, a 4-character label gets no padding, a 6-character label gets 24dp
                // and an 8-character label gets 56dp.
                when {
                    it.count() > 7 -> 56.dpToPx(context)
                    it.count() > 5 -> 24.dpToPx(context)
                    else -> 0
                }
            } ?: 0
            binding.textViewYLabel3.setPadding(padding, 0, 0, 0)
            label ?: ""
        }
        // If the current selection is no longer among the new trips, the last trip becomes
        // selected before the adapter is diffed against the new list.
        viewModel.trips.addLifecycleObserver(lifecycleOwner) {
            trips = viewModel.trips.value
            if (!trips.contains(selectedTrip.value)) {
                selectedTrip.value = trips.lastOrNull()
            }
            (binding.graphRecycler.adapter as Adapter).updateItems(trips)
        }
        selectedTrip.addLifecycleObserverNotifying(lifecycleOwner, true) {
            val selectedTripValue = selectedTrip.value
            if (selectedTripValue is TripViewModel) {
                selectionPending = true
                // The scroll is started before the positions shift, so previousPosition takes the
                // old selectedPosition and selectedPosition takes the new index.
                scrollToTrip(trips.indexOf(selectedTripValue))
                previousPosition = selectedPosition
                selectedPosition = trips.indexOf(selectedTripValue)
            } else {
                // With no trip selected, the floating indicator is hidden.
                binding.graphLabelsX.visibility = View.INVISIBLE
            }
        }
    }

    fun hideAllBars() {
        // Looks up a holder for every trip index and hides its indicator; null lookups are
        // skipped.
        trips.mapIndexed { index, _ -> binding.graphRecycler.findViewHolderForAdapterPosition(index) }
            .onEach { (it as DiagramViewHolder?)?.binding?.graphItemLabels?.visibility = View.INVISIBLE }
    }

    /**
     * Label views are rebuilt from scratch each time, so the container always matches the current
     * labelValues.
     */
    fun rebuildLabels() {
        binding.graphLabelsY.removeAllViews()
        labelValues.reversed().forEachIndexed { index, label ->
            val graphLabelBinding = LayoutGraphLabelBinding.inflate(
                LayoutInflater.from(context),
                binding.graphLabelsY,
                false).apply {
                yLabel.text = label.toString()
                // Ids start at 1; the constraint pass below refers to each view by these ids.
                yLabel.id = index + 1
            }
            // Labels rise strictly because labelStep is at least 1, so only the top value is left
            // out. For [0, 10, …, 60], the views 50 down to 0 are added, top to bottom.
            if (label != labelValues.last()) {
                binding.graphLabelsY.addView(graphLabelBinding.yLabel)
            }
        }
        // Constraints are built in child order, centring each child on the container's bottom (the
        // axis) and raising it by its value's bar height, so it stands beside its grid line, then
        // applied back to the same container.
        ConstraintSet().apply {
            clone(binding.graphLabelsY)
            (0 until binding.graphLabelsY.childCount).forEach { index ->
                val view = binding.graphLabelsY.getChildAt(index)
                setVisibility(view.id, View.VISIBLE)
                connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                setTranslationY(view.id, -valueToHeight(labelValues[binding.graphLabelsY.childCount - 1 - index].toDouble()))
            }
        }.applyTo(binding.graphLabelsY)
    }

    // Rounds maxValue down or up to a multiple of divisor that splits evenly into a preferred segment count
    fun roundUpToNice(maxValue: Int, divisor: Int): Int {

        // A zero divisor would make the modulo below fail, so the value is returned unchanged.
        if (divisor == 0) return maxValue

        val preferredNumbers = listOf(5, 4, 3, 6)

        for (nice in preferredNumbers) {
            // The rounded-down value does not depend on nice; only the divisibility test changes
            // from one pass to the next. For 23 with divisor 10, 20 fails for 5, 30 fails for 5,
            // and then 20 passes for 4, giving 20.
            val roundedMaxValue = maxValue - (maxValue % divisor)
            if (roundedMaxValue / nice % 5 == 0) {
                return roundedMaxValue
            }
            // This is the next multiple strictly above maxValue, so 40 with divisor 10 gives 50,
            // not 40. For 47 with divisor 10, 40 / 5 = 8 fails but 50 / 5 = 10 passes, giving 50.
            val roundedUpValue = (maxValue + divisor) - (maxValue + divisor) % divisor
            if (roundedUpValue / nice % 5 == 0) {
                return roundedUpValue
            }
        }

        // Reached when no preferred count works in either direction; the value is then left
        // unrounded.
        return maxValue
    }


    /**
     * The order matters: computeMajorStep sets roundedMax and segmentCount, which computeItemStep
     * and axisMax read, and buildLabelValues then needs labelStep and axisMax. For 47.3,
     * roundedMax becomes 50 with 5 segments, so labelStep is 10, axisMax is 50, the labels run
     * from 0 to 60 and segmentCount becomes 6.
     */
    fun updateScale(currentMaxValue: Double) {
        segmentCount = computeMajorStep(currentMaxValue)
        labelStep = computeItemStep()
        axisMax = max(roundedMax, currentMaxValue.toInt())
        labelValues = buildLabelValues()
        segmentCount = labelValues.size - 1
    }

    private fun valueToHeight(value: Double): Float {
        // labelStep * segmentCount is the top label value. In the 47.3 example it is 60, so a bar
        // for 47.3 takes 47.3/60 of barMaxHeight.
        val pixelsPerUnit = barMaxHeight.toFloat() / (labelStep * segmentCount)
        return value.toFloat() * pixelsPerUnit
    }

    // Chooses the number of grid segments, adjusting roundedMax so it divides evenly
    fun computeMajorStep(currentMaxValue: Double): Int {

        // Clamped to at least 1 so that log10 is defined. The magnitude is the largest power of
        // ten not above roundedMax.
        roundedMax = currentMaxValue.roundToInt().coerceAtLeast(1)
        val magnitude = 10.0.pow(floor(log10(roundedMax.toDouble())))


        return if (magnitude == 1.0) {
            // The fold keeps the last matching step, and it can raise roundedMax as a side effect.
            // For 7, it moves to 8 at step 4, to 9 at step 3 and to 10 at step 2, returning 2. Any
            // value below 5 matches every step and returns 2.
            listOf(5, 4, 3, 2).fold(2) { acc, step ->
                if (roundedMax % step == 0 || roundedMax < 5) {
                    step
                } else if ((roundedMax + 1) % step == 0) {
                    ++roundedMax
                    step
                } else
                    acc
            }
        } else {

            // An exact power of ten is kept as it is; any other value is rounded to a multiple of
            // that power.
            if (roundedMax != magnitude.toInt()) {
                roundedMax = roundUpToNice(roundedMax, magnitude.toInt())
            }

            // The last step whose quotient is a multiple of 5 wins, and 2 is returned if none
            // match. For 50, only step 5 matches, since 50/5 = 10.
            listOf(5, 4, 3, 6, 7).fold(2) { acc, step ->
                if (roundedMax / step % 5 == 0) {
                    step
                } else acc
            }
        }

    }

    fun computeItemStep(): Int {
        val magnitude = segmentCount
        // Uses integer division and never returns less than 1; segmentCount is at least 2 here, so
        // the division is defined.
        val units = roundedMax / magnitude

        return max(units, 1)
    }

    fun buildLabelValues(): List<Int> {
        val labels = mutableListOf(0)
        var index = 0
        while (index * labelStep + labelStep <= axisMax) {
            index++
            labels.add(index * labelStep)
        }
        labels.add(++index * labelStep)
        return labels.toList()
    }

    private fun moveIndicator(newSelectedPosition: Int) {
        binding.graphRecycler.findViewHolderForAdapterPosition(newSelectedPosition)
            ?.let { it as DiagramViewHolder }
            ?.run {
                val newSelectedView = itemView
                // Inside run, an unqualified binding means the holder's binding, which is why the
                // GraphView views are reached through this@GraphView.
                val previousSelectedView = this@GraphView.binding.graphRecycler.findViewHolderForAdapterPosition(previousPosition) as DiagramViewHolder?
                this@GraphView.binding.graphLabelsX.minimumWidth = newSelectedView.width
                val newSelectedViewX = newSelectedView.x + (newSelectedView.width * 0.5f) + 20f
                val newSelectedViewY = binding.graphItemLabels.y
                // The floating indicator starts offset by 1.3 bar widths for each position moved.
                // Going from position 2 to 5 with 100px bars, it starts 390px left of its target.
                this@GraphView.binding.graphLabelsX.x = newSelectedView.width * (previousPosition - newSelectedPosition) * 1.3f + newSelectedViewX
                this@GraphView.binding.graphLabelsX.y = previousSelectedView?.binding?.graphItemLabels?.y ?: newSelectedViewY
                this@GraphView.binding.graphLabelsX.animate()
                    .withStartAction {
                        // Only when previousPosition lies between the two layout-manager bounds
                        // does the floating copy take over from the old bar's own indicator.
                        if (layoutManager.findFirstVisibleItemPosition() <= previousPosition && layoutManager.findLastVisibleItemPosition() >= previousPosition) {
                            previousSelectedView?.run {
                                this@GraphView.binding.graphLabelsX.visibility = View.VISIBLE
                                previousSelectedView.binding.graphItemLabels.visibility = View.INVISIBLE
                            }
                        }
                    }
                    .x(newSelectedViewX)
                    .y(newSelectedViewY)
                    .setDuration(300)
                    .withEndAction {
                        // At the end, every bar's indicator is hidden, the new holder's own
                        // indicator is shown, and the floating copy is hidden.
                        hideAllBars()
                        binding.graphItemLabels.visibility = View.VISIBLE
                        this@GraphView.binding.graphLabelsX.visibility = View.INVISIBLE
                    }
                    .start()
                selectionPending = false
            }

    }

    fun scrollToTrip(tripViewModelPosition: Int) {
        // Runs on the UI thread. Which of the two scroll calls is used depends on whether the
        // target lies between the layout manager's bounds.
        UIThreadUtil.runOnUiThread {
            if (layoutManager.findLastVisibleItemPosition() >= tripViewModelPosition && layoutManager.findFirstVisibleItemPosition() <= tripViewModelPosition) {
                binding.graphRecycler.smoothScrollToPosition(tripViewModelPosition)
            } else {
                layoutManager.scrollToPositionWithOffset(tripViewModelPosition, 400)
                binding.graphRecycler.post {
                    if (selectionPending) {
                        moveIndicator(selectedPosition)
                    }
                }
            }
        }
    }

    inner class DiagramViewHolder(val binding: LayoutGraphItemBinding, parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter.BindableViewHolder<TripViewModel>(binding.root, parentLifecycleOwner) {

        override fun bindData(item: TripViewModel, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)

            item.startTime?.let {
                binding.labelBottomText.text = AppDateUtils.TimeFormat.NUMERICAL_DATE_SHORT.format(it)
            }

            binding.root.setOnClickListener {
                // Clicking the bar that is already selected does nothing, so the selection
                // observers, scrolling and animation are not triggered again.
                if (!binding.graphItemBottom.isSelected)
                    selectedTrip.value = item
            }

            binding.graphItemBottom.bind(lifecycleOwner, viewModel.selectedMetric) { _, metricType ->
                val sub = viewModel.metricValue(metricType as RTSService.MetricType, item)
                val height = valueToHeight(sub).toInt()
                // A bar with zero height is hidden, but its layout height stays at least 1px.
                binding.graphItemBottom.visibility = if (height == 0) View.INVISIBLE else View.VISIBLE
                binding.graphItemBottom.layoutParams = binding.graphItemBottom.layoutParams.apply { this.height = max(height, 1) }
            }

            binding.graphItemBottom.bind(lifecycleOwner, selectedTrip) { view, _ ->
                view.isSelected = selectedTrip.value == item
            }

            binding.labelTopText.bindText(lifecycleOwner, viewModel.selectedMetric) { _, _ ->
                item.createFormattedValue(viewModel.selectedMetric.value as RTSService.MetricType, false)?.getFormattedText()?.replace("Ø ", "") ?: ""
            }

            binding.labelBottomText.bind(lifecycleOwner, selectedTrip) { view, _ ->
                if (selectedTrip.value == item) {
                    view.typeface = ResourcesCompat.getFont(context, R.font.selected_label_font)
                    view.setTextColor(resources.getColor(R.color.selected_label_text, null))
                } else {
                    view.typeface = ResourcesCompat.getFont(context, R.font.label_font)
                    view.setTextColor(resources.getColor(R.color.label_text, null))
                }
            }

            // Set at bind time so that a recycled holder shows its indicator only when it holds
            // the selected trip.
            binding.graphItemLabels.visibility =
                if (selectedTrip.value == item) View.VISIBLE else View.INVISIBLE
        }
    }

    inner class Adapter(trips: List<TripViewModel>,
                        val parentLifecycleOwner: LifecycleOwner) : BindableAdapter<TripViewModel>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DiagramViewHolder =
            DiagramViewHolder(LayoutGraphItemBinding.inflate(LayoutInflater.from(context), viewGroup, false),
                parentLifecycleOwner)

        override var items: List<TripViewModel> = trips

        fun updateItems(trips: List<TripViewModel>) {
            // The old list is captured before items is replaced, so the callbacks compare old
            // positions with new ones and the adapter already reports the new size when updates
            // are dispatched.
            val oldItems = items
            items = trips
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size
                override fun getNewListSize() = trips.size
                // One callback compares whole items by equality and the other compares only their
                // tripId.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    oldItems[oldItemPosition] == trips[newItemPosition]

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    oldItems[oldItemPosition].tripId == trips[newItemPosition].tripId
            })
            diffResult.dispatchUpdatesTo(this)
        }
    }

    inner class CenterLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
        /**
         * Starts a CenterSmoothScroller aimed at the given position instead of the default
         * scroller.
         */
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
            val smoothScroller = CenterSmoothScroller(this@GraphView.context)
            smoothScroller.targetPosition = position
            this.startSmoothScroll(smoothScroller)
        }
    }

    // Scrolls so the target item ends up centred in the list
    class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Returns the shift that lines up the view's centre with the box's centre. For a view from
         * 100 to 200 in a box from 0 to 1000, this is 500 - 150 = 350.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            val boxCenter = boxStart + (boxEnd - boxStart) / 2
            return boxCenter - viewCenter
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Divides 300 by densityDpi, so at 420 dpi this is about 0.714; when no metrics are
            // given, the parent's value is used.
            return if (displayMetrics != null) 300f / displayMetrics.densityDpi else super.calculateSpeedPerPixel(displayMetrics)
        }
    }
}
