/*
 * Runs an onboarding flow that shows one permission or consent screen at a time. A view model's
 * current-permission flow drives a cross-fading Compose content switch. Each permission kind picks
 * its own screen: maps consent, analytics consent, or a generic runtime-permission screen that
 * requests through PermissionManager and sends results back to its model. When the current
 * permission becomes null, the presenting stack is cleared and the view model is told all
 * permissions are handled. The view model must be assigned through newInstance before the view is
 * created.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.ixmevex.compose.theme.BentleyTheme
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionViewModel.PermissionView
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionViewModel.UserResponse
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel.Permission
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.setupBackBehaviour
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

class PermissionsFragment : BaseFragment() {

    /**
     * Assigned only by newInstance and held through the restorableState delegate rather than as a
     * plain field.
     */
    private var viewModel by restorableState<PermissionsViewModel>("viewModel")

    /**
     * New content fades in over 100 ms with no delay while old content fades out over 300 ms, so
     * the two overlap during each switch.
     */
    private val contentTransform =
        fadeIn(animationSpec = tween(100, 0)) togetherWith fadeOut(animationSpec = tween(300))

    override var title: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Captured once outside the composable, so the back handler and the permission screens
        // share the same, possibly null, activity.
        val activity = activity
        return bentleyComposeViewForBaseFragment(inflater) {
            // Back finishes the whole host activity with its transition and returns true to mark
            // the press as handled.
            setupBackBehaviour {
                activity?.finishAfterTransition()
                true
            }
            val context = LocalContext.current
            val navHost = LocalUIPresenting.current
            // Recomposes whenever the view model moves to another permission; this value is the
            // AnimatedContent target state.
            val currentPermission by viewModel.currentPermission().collectAsState()
            AnimatedContent(
                targetState = currentPermission,
                modifier = Modifier
                    .fillMaxSize()
                    .background(BentleyTheme.colors.background),
                transitionSpec = { contentTransform },
                label = "PermissionsFragment_Content"
            ) { permission ->
                when (permission) {
                    // Null means no permission is left, so the stack is cleared and the view model
                    // is notified, once, in an effect: a recomposition would clear the stack again,
                    // and with it the page the logged-in screen shows next.
                    null -> LaunchedEffect(Unit) {
                        navHost.clearBackStack()
                        viewModel.onAllPermissionsHandled()
                    }

                    Permission.MAPS_CONSENT -> GoogleMapsConsent(navHost, context)
                    Permission.ANALYTICS -> {
                        // The consent result goes to the view model together with the context; the
                        // view model decides what comes next.
                        AnalyticsConsentScreen {
                            viewModel.updateAnalyticsConsent(context)
                        }
                    }
                    else -> DefaultPermission(permission, activity)
                }
            }
        }
    }

    @Composable
    private fun DefaultPermission(permission: Permission, activity: Activity?) {
        // Keyed by permissionKey, so one model is built per permission and kept across
        // recompositions; its completion callback reports the finished flow to the view model.
        val model = remember(permission.permissionKey) {
            viewModel.createPermissionModel(permission) { viewModel.onFlowCompleted() }
        }

        // Both collectors run in this effect's scope, so they are cancelled and restarted whenever
        // the model changes.
        LaunchedEffect(model) {
            PermissionManager.requestResults()
                .onEach { result ->
                    model.permission().permissionKey.takeIf(String::isNotEmpty)?.let { permissionKey ->
                        // a status of -2 is not passed on as a user response
                        PermissionManager.resultFor(permissionKey, result.permissions, result.grantResults).takeIf { it != -2 }?.let { status ->
                            model.respond(UserResponse.fromInt(status))
                        }
                    }
                }
                .launchIn(this)

            PermissionManager.permissionUpdates()
                .onEach {
                    // Reads the view model's current permission rather than the model's own, and
                    // accepts as soon as that permission reports granted on any update.
                    viewModel.currentPermission().value?.permissionKey?.let { permissionKey ->
                        if (PermissionManager.isPermissionGranted(permissionKey)) {
                            model.respond(UserResponse.ACCEPTED)
                        }
                    }
                }
                .launchIn(this)
        }

        // Maps the model's permission to its title, description, footer and icon resources.
        val permissionView = PermissionView.create(model.permission())

        DefaultPermissionScreen(
            title = formatString(permissionView.titleRes),
            description = formatString(permissionView.descriptionRes),
            buttonTitle = formatString(permissionView.footerRes),
            imageRes = permissionView.iconRes,
            onRequestPermission = {
                if (activity != null) {
                    // Requests only this screen's permission key, and nothing happens without an
                    // activity; the answer comes back through requestResults in the effect above.
                    PermissionManager.requestPermissions(
                        activity,
                        listOf(permission.permissionKey))
                }
            },
        )
    }

    @Composable
    private fun GoogleMapsConsent(navHost: UIPresenting, context: Context) {
        ToolbarContent(
            title = composeString(R.string.google_maps_consent_title),
        ) {
            GoogleMapsConsentScreen(
                navHost,
                consentChanged = { viewModel.updateMapsConsent(context) })
        }
    }

    companion object {
        /**
         * This is the only place the view model is supplied, set on the fragment before it is
         * returned.
         */
        fun newInstance(viewModel: PermissionsViewModel) = PermissionsFragment().apply {
            this.viewModel = viewModel
        }
    }
}
