/*
 * Shows the dependency records loaded by KayleeGemViewModel in a searchable list, one row per
 * dependency. onCreateView starts the asset read before the parent class builds the view.
 * createViewHolder inflates a row binding, and DependencyViewHolder fills it with the name, the
 * version, and the platform plus artefact type.
 */
package uk.co.obtenix.mybentley.gem.debugging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListFragment
import uk.co.obtenix.mybentley.databinding.ListItemGemFilterListBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState

/**
 * Shows a filterable list of the dependencies read from Catalyzer.fixed.
 */
class KayleeGemFragment : FilterListFragment<KayleeGemViewModel, KayleeDependency>() {

    var query: String? = null

    override val hint: String
        get() = "Search dependency"

    override val titleText: String
        get() = "Dependencies"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Launched without waiting, so view creation is not blocked, and cancelled with the
        // fragment's lifecycle scope; every onCreateView call starts another read.
        lifecycleScope.launch {
            viewModel.readCatalyzer()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        parentLifecycleOwner: LifecycleOwner
    ): ViewHolder<KayleeDependency> {
        // attachToRoot is false because the list attaches the row itself.
        val binding = ListItemGemFilterListBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DependencyViewHolder(binding, parentLifecycleOwner)
    }

    inner class DependencyViewHolder(
        val rowBinding: ListItemGemFilterListBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : FilterListFragment.ViewHolder<KayleeDependency>(rowBinding, parentLifecycleOwner) {

        override fun bindData(item: KayleeDependency, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            // The subtitle joins platform and artefact type with a space, e.g. "ios aar".
            rowBinding.subheaderText.text = "${item.plattform} ${item.artefactType}"
            rowBinding.titleText.text = item.name
            rowBinding.valueText.text = item.version
        }
    }

    companion object

}
