/*
 * Shows a bottom sheet announcing upcoming maintenance, reusing the maintenance layout with its
 * own texts. Unlike the maintenance sheet, its close control dismisses it. Creating the view also
 * stores which maintenance window was shown, keyed from the maintenance mode in the current CMS
 * configuration.
 */
package uk.co.obtenix.mybentley.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.cms.data.model.toKey
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment
import uk.co.obtenix.mybentley.databinding.LayoutMaintenanceScreenBinding
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class PreMaintenanceFragment : BottomSheetFragment() {

    companion object {
        fun newInstance(): PreMaintenanceFragment {
            return PreMaintenanceFragment()
        }
    }

    /**
     * dismissible is a constant true, so isFullHeight always returns true.
     */
    override fun isFullHeight() = dismissible
    private val dismissible = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val content = LayoutMaintenanceScreenBinding.inflate(inflater, container, false)
        val binding = this.binding

        // The acknowledgment is written whenever the view is created, before any content is shown
        // and without waiting for a tap.
        userAcknowledgedPreMaintenanceScreen()

        binding.closeIcon.setVisible(false)
        // Only the close control is wired; the back control stays hidden.
        binding.titleText.setOnClickListener { dismiss() }

        content.secondaryText.text = localizedString(R.string.preMaintenanceSecondaryText)
        content.primaryText.text = localizedString(R.string.preMaintenancePrimaryText)

        binding.contentFrame.addView(content.root)

        return view
    }

    /**
     * Reads the maintenance mode from the current CMS configuration value, which may be null, and
     * logs its information start and end dates. It stores the key of that mode in the
     * acknowledged-dates preference. toKey is called on the nullable mode, so it runs even when no
     * configuration is loaded.
     */
    fun userAcknowledgedPreMaintenanceScreen() {
        val currentMaintenanceMode = CMSManager.observeConfiguration().value?.maintenanceMode
        L.logDebug { "userAcknowledgedPreMaintenanceScreen(): start ${currentMaintenanceMode?.informationStartDate}, end ${currentMaintenanceMode?.informationEndDate}" }
        Preferences.preMigrationInformationDatesAcknowledged.value = currentMaintenanceMode.toKey()
    }
}
