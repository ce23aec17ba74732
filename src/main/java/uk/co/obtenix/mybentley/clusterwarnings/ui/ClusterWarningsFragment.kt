/*
 * Presents the full list of cluster warnings as Compose content inside a fragment. newInstance
 * stores the shared view model in a restorable property. onCreateView collects that view model's
 * UI state and passes its items and refresh info to an updatable message list. Each warning is
 * drawn by ClusterWarningsItem as an icon beside its text and a formatted date and time. The view
 * model has to be assigned before the view is created, because onCreateView reads it.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningViewModel
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningsViewModel
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vsr.ui.UpdatableMessageList

class ClusterWarningsFragment : BaseFragment() {
    companion object {
        /**
         * Use this instead of the bare constructor, because it is the only shown path that assigns
         * viewModel before onCreateView reads it.
         */
        fun newInstance(viewModel: ClusterWarningsViewModel): ClusterWarningsFragment =
            ClusterWarningsFragment().apply {
                this.viewModel = viewModel
            }
    }

    override var title: String? = localizedString(R.string.cluster_warnings_title)

    /**
     * The restorable delegate receives this fragment and a key string built from the view model's
     * class, and keeps the value with the fragment rather than in a plain field.
     */
    var viewModel: ClusterWarningsViewModel by restorableState(
        "viewModel<" + ClusterWarningsViewModel::class.qualifiedName + ">"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        // collectAsState turns uiState into Compose state, so each new state emitted by the view
        // model recomposes the toolbar content and the list.
        val uiState by viewModel.uiState.collectAsState()
        this@ClusterWarningsFragment.ToolbarContent(
            composeString(R.string.cluster_warnings_toolbar_title),
        ) {
            // Items and refresh info come straight from the latest uiState, the empty-list string
            // is passed as emptyMessageResId, and every item is drawn by ClusterWarningsItem.
            UpdatableMessageList(
                items = uiState.items,
                emptyMessageResId = R.string.cluster_warnings_empty_list,
                refreshInfoText = uiState.refreshInfoText,
                color = BentleyTheme.colors.listBackground
            ) { item ->
                ClusterWarningsItem(item)
            }
        }
    }

    @Composable
    fun ClusterWarningsItem(
        viewModel: ClusterWarningViewModel
    ) {
        // Date and time are formatted separately and joined with a single space into one line,
        // "<date> <time>". The time part uses the application context rather than this fragment's
        // context.
        val formatted = listOf(
            AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR.format(viewModel.timestamp),
            AppDateUtils.formatTime(
                ApplicationContextProvider.applicationContext,
                viewModel.timestamp
            )
        )
            .joinToString(" ")
        Row(
            modifier = Modifier
                .background(
                    color = BentleyTheme.colors.itemBackground
                )
                .padding(
                    horizontal = Spacings.spacing16,
                    vertical = Spacings.spacing12,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // Inside this block, unqualified members resolve to the item view model. Its parameter
            // name shadows the fragment's own viewModel property.
            with(viewModel) {

                // A null iconRes falls back to the default cluster-warning drawable. A null
                // contentDescription leaves the icon without an accessibility label.
                Image(
                    painter = painterResource(
                        id = (viewModel.iconRes
                            ?: R.drawable.ic_cluster_warning_default)
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth
                )
                // fillMaxWidth plus start padding gives the text column the rest of the row after
                // the icon, with a fixed gap between them.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = Spacings.spacing16),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    BentleyStringText(
                        text = this@with.text ?: "",
                        typography = BentleyTypography.content
                    )
                    BentleyStringText(
                        text = formatted,
                        typography = BentleyTypography.subText
                    )
                }
            }
        }
    }
}
