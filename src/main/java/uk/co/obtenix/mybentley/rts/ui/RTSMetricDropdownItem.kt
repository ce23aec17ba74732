/*
 * Renders one metric choice in the dropdown and lets the caller make it the selected metric. All
 * items share one selectedMetricType bindable. select() writes this item's metricType into it.
 * Each item's observer compares the shared value with its own metricType and switches between its
 * label and value views. Observation is tied to parentLifecycleOwner.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.derivedBindable
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown.ExpandableDropdownItem
import uk.co.obtenix.mybentley.databinding.LayoutRtsMetricDropdownItemBinding
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class RTSMetricDropdownItem(
    private val viewModel: RTSViewModel,
    private val metricType: RTSService.MetricType,
    private val selectedMetricType: MutableBindable<RTSService.MetricType?>,
    private val parentLifecycleOwner: LifecycleOwner
) : ExpandableDropdownItem() {

    override fun createBinding(parent: ViewGroup): ViewBinding {
        val binding = LayoutRtsMetricDropdownItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // True only while the shared selection equals this item's metricType; for example, after
        // selecting one of three items, only that item's flag is true.
        val isSelected = derivedBindable(selectedMetricType) { selectedMetricType.value == metricType }

        // The selected metric is shown in the label view, any other one in the value view
        isSelected.addLifecycleObserverNotifying(parentLifecycleOwner, true) {
            // Both views get the same title and differ only in visibility, so exactly one of them
            // is shown at a time.
            binding.value.text = viewModel.metricTitle(metricType)
            binding.value.setVisible(!isSelected.value)
            binding.label.text = viewModel.metricTitle(metricType)
            binding.label.setVisible(isSelected.value)
        }

        return addComponent(parent, binding.root)
    }

    /**
     * Writing the shared bindable is the only thing select does; the views change through the
     * observers registered in createBinding.
     */
    fun select() {
        selectedMetricType.value = metricType
    }
}
