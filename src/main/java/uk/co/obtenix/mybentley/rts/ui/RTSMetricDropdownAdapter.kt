/*
 * Wraps one fixed RTSMetricDropdownGroup, built from the view model and metric types, in an
 * ExpandableRecyclerAdapter with the dropdown layout. The single-item list is passed only at
 * construction.
 */
package uk.co.obtenix.mybentley.rts.ui

import uk.co.obtenix.mybentley.rts.data.RTSService
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableRecyclerAdapter
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.LayoutType
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel

class RTSMetricDropdownAdapter(
    viewModel: RTSViewModel,
    metricTypeItemList: List<RTSService.MetricType>,
    parentLifecycleOwner: LifecycleOwner,
) : ExpandableRecyclerAdapter(
    listOf(
        RTSMetricDropdownGroup(
            viewModel,
            metricTypeItemList.map { RTSMetricDropdownItem(viewModel, it, viewModel.selectedMetric, parentLifecycleOwner) },
            parentLifecycleOwner,
        ),
    ),
    LayoutType.EXPANDABLE_DROPDOWN,
    parentLifecycleOwner,
)
