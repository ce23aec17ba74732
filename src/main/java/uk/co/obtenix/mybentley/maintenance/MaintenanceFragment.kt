/*
 * Shows a bottom sheet announcing that maintenance is in progress. The superclass creates the
 * sheet, this class hides its back and close controls, sets the primary and secondary texts from
 * localized strings, and places the content layout in the sheet foreground.
 */
package uk.co.obtenix.mybentley.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment
import uk.co.obtenix.mybentley.databinding.LayoutMaintenanceScreenBinding
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class MaintenanceFragment : BottomSheetFragment() {

    companion object {
        fun newInstance(): MaintenanceFragment {
            return MaintenanceFragment()
        }
    }

    /**
     * dismissible stays false, so isFullHeight always returns false.
     */
    override fun isFullHeight() = dismissible
    private var dismissible = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val content = LayoutMaintenanceScreenBinding.inflate(inflater, container, false)
        val binding = this.binding

        // Hiding both controls leaves the sheet with no back or close button of its own.
        binding.closeIcon.setVisible(false)
        binding.titleText.setVisible(false)

        content.secondaryText.text = localizedString(R.string.maintenanceSecondaryText)
        content.primaryText.text = localizedString(R.string.maintenancePrimaryText)

        binding.contentFrame.addView(content.root)

        return view
    }
}
