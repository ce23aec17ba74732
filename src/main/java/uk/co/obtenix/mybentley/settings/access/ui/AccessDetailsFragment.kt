/*
 * Shows a list of app permissions, each with a status icon, a title, a description and, while the
 * permission can still be asked for, a tappable accept row, with a bottom button that opens the
 * app's system settings. The list is built once from the view model in onCreateView and rendered
 * through Compose. Each row observes its own status bindable, so its icon, tint and accept row
 * recompose when that status changes. While the view exists, a main-thread coroutine collects
 * PermissionManager's result flow and publishes PermissionsMayHaveChanged for each result.
 * createInstance assigns viewModel, which onCreateView reads.
 */
package uk.co.obtenix.mybentley.settings.access.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.HorizontalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerXS
import de.ixmevex.viewbinders.observeAsState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.util.openAppSettings
import uk.co.obtenix.mybentley.util.permissions.PermissionManager
import uk.co.obtenix.mybentley.util.permissions.permissionsMayHaveChanged

class AccessDetailsFragment : BaseFragment() {

    /**
     * The key string is built from the view model's simple class name, so renaming
     * AccessDetailsViewModel changes the key this state is stored under.
     */
    private val viewModelDelegate = restorableState<AccessDetailsViewModel>("viewModel<${AccessDetailsViewModel::class.simpleName}>")
    private var viewModel by viewModelDelegate

    /**
     * Resolved once when the fragment object is constructed, not on each view creation.
     */
    override val title: String = R.string.accessDetailsTitle.formatString()

    /**
     * Kept so onDestroyView can cancel the collector; each onCreateView replaces it with a new
     * job.
     */
    private var collectionJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // This scope is not tied to the fragment's lifecycle, so the only thing that stops the
        // collector is the cancel in onDestroyView.
        collectionJob = CoroutineScope(Dispatchers.Main).launch {
            PermissionManager.requestResults().collect { intent ->
                context?.let {
                    permissionsMayHaveChanged()
                }
            }
        }

        // Built once per view creation and captured by the composable below; the fragment must be
        // attached here.
        val permissionItems = viewModel.buildPermissionItems(requireActivity())

        return bentleyComposeViewForBaseFragment(inflater) {
            renderPermissionListContent(permissionItems)
        }
    }

    override fun onDestroyView() {
        // Cancelled before super so the collector cannot run into a destroyed view.
        collectionJob?.cancel()
        super.onDestroyView()
    }

    @Composable
    private fun renderPermissionItem(item: PermissionItem) {
        // The helpers below accept a null status, which gets the unknown icon, the default tint
        // and the accept row.
        val status by item.statusBindable.observeAsState()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacings.spacing16,
                    top = Spacings.spacing36,
                ),
        ) {
            // Icon and tint are picked from the same status, e.g. BLOCKED gives
            // ic_permission_blocked tinted with blockedColor.
            BentleyIcon(
                id = statusIconRes(status),
                modifier = Modifier.testTag("permission_icon_access_details"),
                tint = statusTint(status),
            )

            HorizontalSpacerL()

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                BentleyStringText(
                    text = item.title.composeString(),
                    typography = BentleyTypography.content,
                    modifier = Modifier.testTag("permission_title_access_details")
                )

                VerticalSpacerXS()

                BentleyStringText(
                    text = item.description.composeString(),
                    typography = BentleyTypography.subText,
                    modifier = Modifier
                        .testTag("permission_description_access_details")
                        .padding(end = Spacings.spacing36)
                )

                // The accept row appears for null and for every status other than GRANTED and
                // BLOCKED, so a blocked permission can only be changed through the settings
                // button.
                if (status.isActionable()) {
                    VerticalSpacerXS()

                    Row(
                        modifier = Modifier
                            .testTag("permission_accept_button_access_details")
                            .clickable {
                                // activity is read when the row is clicked, not when it is
                                // composed, so a detached fragment makes the click a no-op.
                                requestPermission(activity, item.manifestPermission)
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BentleyStringText(
                            typography = BentleyTypography.subText,
                            text = R.string.errorActionAccept.composeString()
                        )
                        BentleyIcon(
                            id = R.drawable.ic_chevron_right,
                        )
                    }
                }
                VerticalSpacerM()
                Divider()
            }
        }
    }

    @Composable
    private fun renderPermissionListContent(list: List<PermissionItem>) {
        ToolbarContent(
            title = R.string.accessDetailsToolbarTitle.composeString(),
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    items(list) {
                        renderPermissionItem(it)
                    }
                    // A trailing spacer after the last row so it does not sit flush against the
                    // button.
                    item {
                        VerticalSpacerM()
                    }
                }
                BentleyButton(
                    onClick = { context?.openAppSettings() },
                    text = R.string.buttonOpenSettings.composeString(),
                    modifier = Modifier
                        .testTag("button_open_settings_access_details")
                        .padding(Spacings.spacing16)
                )
            }
        }
    }

    private fun requestPermission(activity: Activity?, permission: String) {
        activity?.let {
            // Checks the grant state again at click time, so a permission that has become granted
            // since the row was drawn is not requested.
            if (!PermissionManager.isPermissionGranted(permission)) {
                PermissionManager.requestPermission(it, permission)
            }
        }
    }

    // Only permissions that are neither granted nor blocked can still be requested.
    private fun PermissionManager.PermissionStatus?.isActionable(): Boolean {
        // A null status passes both checks and therefore counts as actionable.
        return this != PermissionManager.PermissionStatus.GRANTED &&
            this != PermissionManager.PermissionStatus.BLOCKED
    }

    @DrawableRes
    private fun statusIconRes(status: PermissionManager.PermissionStatus?) =
        when (status) {
            PermissionManager.PermissionStatus.GRANTED -> R.drawable.ic_permission_granted
            PermissionManager.PermissionStatus.BLOCKED -> R.drawable.ic_permission_blocked
            else -> R.drawable.ic_permission_unknown
        }

    @Composable
    private fun statusTint(status: PermissionManager.PermissionStatus?) =
        when (status) {
            PermissionManager.PermissionStatus.GRANTED -> BentleyTheme.colors.grantedColor
            PermissionManager.PermissionStatus.BLOCKED -> BentleyTheme.colors.blockedColor
            else -> BentleyTheme.colors.defaultColor
        }

    companion object {
        fun createInstance(): AccessDetailsFragment {
            // The view model is set on the new instance before it is attached, so viewModel is
            // already assigned when onCreateView runs.
            return AccessDetailsFragment().apply {
                viewModel = AccessDetailsViewModel()
            }
        }
    }
}
