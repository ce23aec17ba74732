/*
 * Shows a bottom sheet telling the user an update is required. It lets the superclass build the
 * sheet, hides the back and close controls, fills the title and body with localized strings, and
 * adds the content layout to the sheet's foreground container.
 */
package uk.co.obtenix.mybentley.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment
import uk.co.obtenix.mybentley.databinding.LayoutForcedUpdateInformationScreenBinding
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class ForcedUpdateInformationFragment : BottomSheetFragment() {

    companion object {
        fun newInstance(): ForcedUpdateInformationFragment {
            return ForcedUpdateInformationFragment()
        }
    }

    /**
     * dismissible is never set to true in this class, so isFullHeight always returns false.
     */
    override fun isFullHeight() = dismissible
    private var dismissible = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToParent false; the root is added to the sheet's foreground
        // container instead.
        val content = LayoutForcedUpdateInformationScreenBinding.inflate(inflater, container, false)
        val binding = this.binding

        binding.closeIcon.setVisible(false)
        binding.titleText.setVisible(false)

        content.secondText.text = localizedString(R.string.forcedUpdateValueText)
        content.firstText.text = localizedString(R.string.forcedUpdateTitleText)

        binding.contentFrame.addView(content.root)

        return view
    }
}
