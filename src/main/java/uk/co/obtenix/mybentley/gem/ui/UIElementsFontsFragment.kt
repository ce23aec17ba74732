/*
 * Builds the font catalogue screen. onCreateView returns a Compose view made by
 * bentleyComposeViewForBaseFragment, which puts FontOverview inside a toolbar titled "UI Elements
 * Fonts".
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment

class UIElementsFontsFragment : BaseFragment() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            ToolbarContent(title = "UI Elements Fonts") {
                FontOverview()
            }
        }
    }

    /**
     * This field backs title. Nothing in this class assigns it, so title is null.
     */
    private var screenTitle: String? = null

    override val title: String? get() {
        return screenTitle
    }
}
