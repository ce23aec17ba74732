/*
 * The trip statistics screen the RTS tile opens: a toolbar over two tabs with a view pager. The
 * first tab lists the trips, the second draws the selected metric of each trip as a bar diagram;
 * both show the metrics the view model reports as available. The toolbar's share icon exports the
 * trips as a CSV file and hands it to the share sheet.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentRtsDetailsBinding
import uk.co.obtenix.mybentley.documents.csvexport.CSVExporter
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rts.RTSExportData
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.ui.setupTabTitles

class RTSDetailsFragment : ToolBarViewModelFragment<RTSViewModel>() {

    enum class Tab(val titleRes: Int) {
        LIST(R.string.rts_details_tab_list),
        DIAGRAM(R.string.rts_details_tab_diagram),
    }

    override val titleText: String
        get() = formatString(R.string.rts_title)

    override fun getEndIconResId(): Int = R.drawable.ic_share

    /**
     * Exports the trips shown now, one row per trip under one column per available metric.
     */
    override fun onEndIconClick() {
        CSVExporter.exportAndShare(requireContext(), EXPORT_FILE_NAME, RTSExportData(viewModel), uiPresenting)
    }

    private fun createPage(tab: Tab): Fragment {
        val metricTypes = viewModel.availableMetrics().filterNotNull()
        return when (tab) {
            Tab.LIST -> RTSListFragment.newInstance(viewModel, metricTypes)
            Tab.DIAGRAM -> RTSDiagramFragment.newInstance(viewModel, metricTypes)
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRtsDetailsBinding.inflate(inflater, container, false)
        val pages = Tab.entries
        binding.pager.setupTabTitles(
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = pages.size
                override fun createFragment(position: Int) = createPage(pages[position])
            },
            binding.tabs,
        ) { position -> formatString(pages[position].titleRes) }
        return binding.root
    }

    companion object {
        private const val EXPORT_FILE_NAME = "trips.csv"

        fun newInstance(viewModel: RTSViewModel): RTSDetailsFragment =
            RTSDetailsFragment().also { it.viewModel = viewModel }
    }
}
