/*
 * Shows the RPA parking information screen as a Compose view. onCreateView builds it through
 * bentleyComposeViewForBaseFragment and fills a ToolbarContent with the localized title and the
 * shared renderParkingInformation lambda. create returns a new instance with no arguments or view
 * model.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class RPAParkingInformationFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = bentleyComposeViewForBaseFragment(this, inflater) {
        ToolbarContent(
            title = composeString(resId = R.string.rpa_parking_information_title),
            content = ComposableSingletonsRPAParkingInformationFragmentKt.renderParkingInformation,
        )
    }

    companion object {
        fun create() = RPAParkingInformationFragment()
    }
}
