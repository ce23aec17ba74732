/*
 * Fits the shared name screen into registration by supplying the title, the toolbar end icon and
 * the tracking name. The confirm button is enabled from viewModel.canSubmit. Back and next are
 * sent through the optional register delegate, and a valid email moves the flow on to the address
 * step.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameViewModel

open class VTSRegistrationNameFragment : VTSNameFragment() {
    private val screenTitle: String = formatString(R.string.vts_registration_name_title)
    private val trackingName: String = formatString(R.string.vts_registration_header_title)

    @DrawableRes
    private val iconRes: Int = R.drawable.ic_toolbar_end


    /**
     * registerDelegate is nullable, so when it is unset this click does nothing.
     */
    override fun onEndIconClick() {
        viewModel.registerDelegate?.navigateBack()
    }

    override val title: String
        get() = screenTitle

    override fun getEndIconResId(): Int = iconRes

    override val titleText: String
        get() = trackingName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.button.bindEnabled(viewLifecycleOwner, viewModel.canSubmit)
    }

    /**
     * If the email validity flag is true, the flow moves to the address step. Otherwise
     * startLoading is called and the user stays on this screen.
     */
    override fun onNextClicked() {
        if (viewModel.emailValidity.value) {
            viewModel.registerDelegate?.goToItem(VTSRegistrationFragmentItem.ADD_ADDRESS)
        } else {
            viewModel.startLoading()
        }
    }

    companion object {
        /**
         * Assigns the given view model straight onto the new instance, as the legal fragment's
         * factory does.
         */
        fun newInstance(viewModel: VTSNameViewModel): VTSRegistrationNameFragment {
            val fragment = VTSRegistrationNameFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
