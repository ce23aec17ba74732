/*
 * Shows every mock scenario from the view model as a vertical list of name and state rows, and
 * lets the user pick a new state for one. Tapping a row opens a single-choice dialog built from
 * that scenario's possible states. The choice goes to the view model, which stores it and
 * recomputes the list that the adapter is given.
 */
package uk.co.obtenix.mybentley.gem.testing.scenarios

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.FragmentGemWiremockScenariosBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemGemWiremockScenarioBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class GemWiremockScenarioFragment : ToolBarViewModelFragment<GemWiremockScenarioViewModel>() {

    override val titleText: String?
        get() = getAppString(R.string.gem_wiremock_scenarios_title)

    var subtitle: String? = null

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentGemWiremockScenariosBinding.inflate(inflater, container, false)
        binding.recyclerView.apply {
            adapter = listAdapter<ScenarioViewModel>(viewLifecycleOwner, inflater) {
                items {
                    // Rows come from the view model's bindable list, which the view model
                    // refreshes after every state change.
                    mainItemList = viewModel.scenarios
                    mainItem = ViewBindingItem<ScenarioViewModel, LayoutListItemGemWiremockScenarioBinding>(LayoutListItemGemWiremockScenarioBinding::inflate) { binding, _, scenarioViewModel, _ ->
                        bindItemViews(scenarioViewModel, binding)
                    }
                }

                click {
                    // If the current state is not among the possible states, indexOf returns -1
                    // and the dialog opens with nothing checked; for example, states [A, B] with
                    // current state C gives -1.
                    onItemClicked = {
                        val states = it.possibleStates.toTypedArray()
                        val currentStateIndex = states.indexOf(it.state)
                        AlertDialog.Builder(requireContext())
                            .setTitle(it.name)
                            .setSingleChoiceItems(states, currentStateIndex) { dialog, newItem ->
                                viewModel.changeScenarioState(it, states[newItem])
                                // Dismissing right after a pick means one tap both applies the new
                                // state and closes the dialog.
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            }
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
            // The 16 dp margin is converted to pixels with the application context, so the divider
            // inset scales with screen density.
            addDividerAt(paddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f))
            applyRecyclerViewPaddingInsets()
        }

        return binding.root
    }

    fun bindItemViews(
        scenarioViewModel: ScenarioViewModel,
        binding: LayoutListItemGemWiremockScenarioBinding
    ) {
        // The title holds the scenario name and the subtitle holds its current state.
        binding.scenarioTitle.text = scenarioViewModel.name
        binding.scenarioSubtitle.text = scenarioViewModel.state
    }

    companion object
}
