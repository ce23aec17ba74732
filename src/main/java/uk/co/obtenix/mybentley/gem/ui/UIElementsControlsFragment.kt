/*
 * Shows a fixed layout of controls, inflated from a view-binding layout, inside the toolbar
 * fragment base with an empty view model and a constant title.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentGemUiElementsControlsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment

/**
 * Fragment to present the existing controls
 */
class UIElementsControlsFragment : ToolBarViewModelFragment<EmptyViewModel>() {

    /**
     * Inflates without attaching to the container and returns the root for the base class to
     * place; the binding object itself is not kept.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentGemUiElementsControlsBinding.inflate(inflater, container, false).root
    }

    var screenName: String? = null

    override val titleText: String
        get() = "UI Elements Controls"
}
