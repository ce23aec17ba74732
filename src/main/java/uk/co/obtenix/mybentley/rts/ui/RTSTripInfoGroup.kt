/*
 * Builds the header row of one trip in an expandable list, showing the trip's start date and its
 * value for the selected metric. The title view is inflated separately and placed into the group's
 * container frame. Its metric text is bound to the shared selectedMetricType, so a selection made
 * elsewhere updates every trip header bound to it. The group is keyed by trip.tripId and opens in
 * the expanded state passed in.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.viewbinders.bind
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist.ExpandableListGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist.ExpandableListItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableListGroupBinding
import uk.co.obtenix.mybentley.databinding.LayoutRtsTripInfoGroupBinding
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.TripViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils

class RTSTripInfoGroup(
    private val selectedMetricType: MutableBindable<RTSService.MetricType?>,
    private val trip: TripViewModel,
    override val items: List<ExpandableListItem>,
    override var expanded: Boolean,
    private val viewLifecycleOwner: LifecycleOwner
) : ExpandableListGroup(trip.tripId, items, expanded) {
    override val childItems get() = items
    override val isExpandable get() = expanded

    override fun onViewInflated(parent: ViewGroup, binding: ViewBinding) {

        val titleBinding = LayoutRtsTripInfoGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The date is set once at inflation and is not bound to anything, so it never changes
        // afterwards.
        titleBinding.date.text = trip.formatStartTime(AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR)

        // Shows the trip's value for the currently selected metric
        titleBinding.metricValue.bind(viewLifecycleOwner, selectedMetricType) { view, _ ->
            // createFormattedValue may return null; the safe call then sets a null text, and the
            // view shows no value.
            view.text = selectedMetricType.value?.let { trip.createFormattedValue(it, true) }?.getFormattedText()
        }

        // The cast assumes the base group inflates LayoutExpandableListGroupBinding; any other
        // type throws ClassCastException.
        val dataBinding = binding as LayoutExpandableListGroupBinding
        dataBinding.firstLayout.setBackgroundColor(parent.context.getColor(R.color.list_group_background))
        // Applies the stored expanded flag, so a freshly inflated view matches the group's current
        // state.
        dataBinding.expandableLayout.setExpanded(expanded)

        // If this runs again on the same binding, the older title view is cleared, so the
        // container holds only the new one.
        if (dataBinding.frameLayout.childCount != 0) {
            dataBinding.frameLayout.removeAllViews()
        }
        dataBinding.frameLayout.addView(titleBinding.root)

        // The binding is stored before super runs, so the base call already sees it set.
        this.binding = dataBinding
        super.onViewInflated(parent, binding)
    }
}
