/*
 * Renders one metric row inside a trip's expanded list: a fixed title and info text, highlighted
 * when its metric is the selected one. Selection is derived from the shared selectedMetricType
 * bindable, so these rows follow the same value as the dropdown items. On a match, both texts
 * switch to the selected font and the indicator is shown. Otherwise both texts use the default
 * font and the indicator is gone.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.derivedBindable
import de.ixmevex.viewbinders.bind
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist.ExpandableListItem
import uk.co.obtenix.mybentley.databinding.LayoutRtsTripInfoItemBinding
import uk.co.obtenix.mybentley.rts.data.RTSService
import androidx.core.content.res.ResourcesCompat

class RTSTripInfoItem(
    private val title: String,
    private val info: String,
    private val metricType: RTSService.MetricType,
    private val selectedMetricType: MutableBindable<RTSService.MetricType?>,
    private val viewLifecycleOwner: LifecycleOwner
) : ExpandableListItem() {

    override fun createBinding(parent: ViewGroup): ViewBinding {
        val binding = LayoutRtsTripInfoItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Title and info are set once; only their typeface and the indicator respond to selection.
        binding.title.text = title
        binding.info.text = info

        // Example: while selectedMetricType holds metric X, only rows built with X evaluate true
        // here, and all other rows evaluate false.
        val isSelected = derivedBindable(selectedMetricType) { selectedMetricType.value == metricType }

        // The indicator's visibility is driven from the title's binding, so it changes together
        // with the title font.
        binding.title.bind(viewLifecycleOwner, isSelected) { view, _ ->
            if (isSelected.value) {
                view.typeface = ResourcesCompat.getFont(view.context, R.font.font_selected)
                binding.indicator.visibility = View.VISIBLE
            } else {
                view.typeface = ResourcesCompat.getFont(view.context, R.font.font_default)
                // GONE, rather than INVISIBLE, removes the indicator from layout, so unselected
                // rows reserve no space for it.
                binding.indicator.visibility = View.GONE
            }
        }

        // Repeats the font switch for the info text and leaves the indicator to the title binding.
        binding.info.bind(viewLifecycleOwner, isSelected) { view, _ ->
            if (isSelected.value) {
                view.typeface = ResourcesCompat.getFont(view.context, R.font.font_selected)
            } else {
                view.typeface = ResourcesCompat.getFont(view.context, R.font.font_default)
            }
        }

        return addComponent(parent, binding.root)
    }
}
