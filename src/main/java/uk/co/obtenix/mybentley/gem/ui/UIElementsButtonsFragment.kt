/*
 * Builds a fixed showcase of one button component in four states, each set on its own sub-binding
 * of the same inflated layout. Each sub-binding has a button view, an icon and a progress bar.
 * Exactly one of the icon and the progress bar is made visible. The button's clickable, focusable
 * and enabled flags set how it responds. Nothing here reacts to input or to a view model.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentGemUiElementsButtonsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment

class UIElementsButtonsFragment : ToolBarViewModelFragment<EmptyViewModel>() {
    val toolbarTitle: String? = null

    override val titleText: String
        get() = "UI Elements Buttons"

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToParent false, so the caller attaches the returned root.
        val binding: FragmentGemUiElementsButtonsBinding = FragmentGemUiElementsButtonsBinding.inflate(inflater, container, false)
        // Enabled state: clickable, focusable and enabled, showing the enabled icon with no
        // spinner.
        binding.thirdButton.apply {
            materialButton.let { view ->
                view.isClickable = true
                view.focusable = View.FOCUSABLE
                view.isEnabled = true
            }
            icon.let { imageView ->
                imageView.setImageDrawable(getApplicationContext().resources.getDrawable(R.drawable.ic_dashboard_button_enabled, null))
                imageView.visibility = View.VISIBLE
            }
            progressBar.visibility = View.GONE
        }
        // Disabled state: not clickable, focusable or enabled, showing the disabled icon.
        binding.firstButton.apply {
            materialButton.let { view ->
                view.isClickable = false
                view.focusable = View.NOT_FOCUSABLE
                view.isEnabled = false
            }
            icon.let { imageView ->
                imageView.setImageDrawable(getApplicationContext().resources.getDrawable(R.drawable.ic_dashboard_button_disabled, null))
                imageView.visibility = View.VISIBLE
            }
            progressBar.visibility = View.GONE
        }
        // Loading state: still enabled but neither clickable nor focusable. The icon is set but
        // gone, and the spinner shows.
        binding.fourthButton.apply {
            materialButton.let { view ->
                view.isClickable = false
                view.focusable = View.NOT_FOCUSABLE
                view.isEnabled = true
            }
            icon.let { imageView ->
                imageView.setImageDrawable(getApplicationContext().resources.getDrawable(R.drawable.ic_dashboard_button_enabled, null))
                imageView.visibility = View.GONE
            }
            progressBar.visibility = View.VISIBLE
        }
        // Disabled loading state: the disabled icon is set but gone while the spinner shows.
        binding.secondButton.apply {
            materialButton.let { view ->
                view.isClickable = false
                view.focusable = View.NOT_FOCUSABLE
                view.isEnabled = false
            }
            icon.let { imageView ->
                imageView.setImageDrawable(getApplicationContext().resources.getDrawable(R.drawable.ic_dashboard_button_disabled, null))
                imageView.visibility = View.GONE
            }
            progressBar.visibility = View.VISIBLE
        }
        return binding.root
    }

    companion object
}
