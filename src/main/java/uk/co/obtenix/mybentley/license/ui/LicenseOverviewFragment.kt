/*
 * Shows the license bundles held by a LicenseScreenViewModel inside a toolbar screen, and opens a
 * details fragment when one is tapped. newInstance assigns the view model, which is kept through
 * restorableState. onCreateView builds a Compose view that calls renderScreen, which observes the
 * bundle list as State and passes it to renderBundleList. An empty list shows an empty-state
 * screen; otherwise each bundle becomes a clickable row in a LazyColumn. The view model must be
 * assigned before the view is created, and newInstance is where that happens.
 */
package uk.co.obtenix.mybentley.license.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyEmptyScreen
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.license.ui.viewmodel.LicenseBundleItem
import uk.co.obtenix.mybentley.license.ui.viewmodel.LicenseScreenViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class LicenseOverviewFragment : BaseFragment() {

    companion object {
        /**
         * Assigns the view model right after construction, before any view exists, so renderScreen
         * can read it later.
         */
        fun newInstance(viewModel: LicenseScreenViewModel) = LicenseOverviewFragment().apply {
            this.viewModel = viewModel
        }
    }

    /**
     * The key is built from the class's simple name, giving "viewModel<LicenseScreenViewModel>",
     * and the value is kept by restorableState under that key.
     */
    private var viewModel: LicenseScreenViewModel by restorableState(
        key = "viewModel<${LicenseScreenViewModel::class.simpleName}>"
    )

    override var title: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return bentleyComposeViewForBaseFragment(inflater) { renderScreen() }
    }

    @Composable
    private fun renderScreen() {
        // Reading this State during composition makes the screen recompose whenever licenseBundles
        // supplies a new list.
        val bundles = viewModel.licenseBundles.observeAsState()

        ToolbarContent(
            title = composeString(R.string.cn)
        ) {
            renderBundleList(bundles)
        }
    }

    /**
     * Reads the value at call time, so each composable that calls it sees the current list.
     */
    private fun State<List<LicenseBundleItem>>.getBundleItems() = this.value

    @Composable
    private fun renderBundleList(bundles: State<List<LicenseBundleItem>>) {
        // With no bundles, an empty-state screen is shown instead of an empty list.
        if (bundles.getBundleItems().isEmpty()) {
            BentleyEmptyScreen(
                title = composeString(R.string.Zm),
                iconRes = R.drawable.U,
            )
        } else {
            // The presenter is read here, in composable scope, because the click lambda below
            // cannot read composition locals itself.
            val uiPresenting = LocalUIPresenting.current
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                addBundleItems(bundles, uiPresenting)
            }
        }
    }

    private fun LazyListScope.addBundleItems(bundles: State<List<LicenseBundleItem>>, uiPresenting: UIPresenting) {
        items(
            items = bundles.getBundleItems(),
            key = { it.hashCode() }
        ) { bundle ->
            BentleyListItem(
                modifier = Modifier.clickable {
                    // Tapping a row pushes a details fragment built for that bundle through the
                    // presenter captured above.
                    uiPresenting.pushFragment(LicenseDetailsFragment.newInstance(bundle))
                },
                title = bundle.name,
                titleTypography = BentleyTypography.content,
                content = bundle.getDisplayLabel(),
                contentTypography = BentleyTypography.subText.withColor(bundle.userFacingDateColor(BentleyTheme.colors.textSecondary)),
                endContent = { ComposableSingletonsLicenseOverviewFragment.overviewIconLambda() }
            )
        }
    }
}
