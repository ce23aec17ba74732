/*
 * Shows one full-screen page of a Bluetooth Low Energy setup flow, driven by the view model stored
 * in the fragment: either a preconditions model or a connection-state model. Each composable
 * watches its model's LiveData-style state and either renders an explanatory page through
 * setUpFlowPage or pops the back stack once nothing is left to resolve. The extension functions
 * turn connection states, impediments and preconditions into a title, a description, an icon and
 * an optional button label with its click handler. Button handlers start system screens, ask for
 * permissions, or launch suspending requests with progress and error handling. The view model must
 * be set, normally through newInstance, before the view is created.
 */
package uk.co.obtenix.mybentley.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacer3XL
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerXS
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.errorOrSuccessResult
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.openAppSettings
import uk.co.obtenix.mybentley.util.openLocationSettings
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable.PermissionState.NotGranted
import uk.co.obtenix.mybentley.util.permissions.PermissionManager
import uk.co.obtenix.mybentley.util.permissions.Permissions
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.blockingProgressScreenBehaviour
import uk.co.obtenix.mybentley.util.requestsending.errorBannerBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting
import uk.co.obtenix.mybentley.bluetooth.BluetoothServiceConnectionStateViewModel.ConnectionState

open class BLESetupFlowFragment<T : BleConnectionViewModel> : BaseFragment() {
    /**
     * Kept through restorableState under this fixed key. onCreateView reads it on every
     * composition to pick which content to render, so assigning a different model changes the page
     * on the next recomposition.
     */
    var viewModel: BleConnectionViewModel by restorableState<BleConnectionViewModel>("viewModel<BleConnectionViewModel>")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        // The first matching branch wins. A model of any other subtype renders an empty screen and
        // never pops itself.
        when (val currentViewModel = viewModel) {
            is BlePreconditionsViewModel -> preconditionsContent(currentViewModel)
            is BluetoothServiceConnectionStateViewModel<*> -> connectionContent(currentViewModel)
            else -> {}
        }
    }

    /**
     * Empty by default. Subclasses can override it to put actions in the toolbar of every page
     * drawn by setUpFlowPage.
     */
    @Composable
    open fun toolBarAction() {
    }

    @Composable
    fun preconditionsContent(viewModel: BlePreconditionsViewModel) {
        // Observing as Compose state makes the page recompose whenever the first failing
        // precondition changes. A null value means every precondition is met.
        val firstFailedPrecondition = viewModel.errorState.observeAsState()
        val failedPrecondition = firstFailedPrecondition.value
        when {
            failedPrecondition == null -> preconditionsFulfilledContent(viewModel)
            else -> setUpFlowPage(
                toolbarTitle = composeString(R.string.bleSetupToolbarTitle),
                title = failedPrecondition.title(),
                description = failedPrecondition.nonNullDescription(),
                action = failedPrecondition.action(),
                iconRes = failedPrecondition.iconRes()
            )
        }
    }

    @Composable
    fun connectionContent(viewModel: BluetoothServiceConnectionStateViewModel<*>) {
        val connectionState = viewModel.connectionState.observeAsState().value
        val connectRequested = viewModel.connectRequested.observeAsState()
        when {
            // The order of these checks sets the priority. For example, when connectRequested is
            // true and the state is Available, introductionContent runs, and
            // connectionAvailableContent is never reached.
            !viewModel.canConnect -> deviceNotCompatibleContent()
            connectRequested.value -> introductionContent()
            connectionState is ConnectionState.Available<*> -> connectionAvailableContent(connectionState, viewModel)
            else -> connectionStateContent(connectionState!!, viewModel)
        }
    }

    /**
     * This and the following open hooks pop the back stack by default, and subclasses can override
     * them to show real content. The LaunchedEffect key makes the pop run once per view model
     * rather than on every recomposition.
     */
    @Composable
    open fun introductionContent() {
        val presenting = LocalUIPresenting.current
        LaunchedEffect(viewModel) {
            presenting.popBackStack()
        }
    }

    @Composable
    open fun connectionAvailableContent(
        connectionState: ConnectionState.Available<*>,
        viewModel: BluetoothServiceConnectionStateViewModel<*>
    ) {
        val presenting = LocalUIPresenting.current
        // Keyed on both values, so the effect runs again if a different Available instance arrives
        // while this content stays in composition.
        LaunchedEffect(viewModel, connectionState) {
            presenting.popBackStack()
        }
    }

    @Composable
    open fun deviceNotCompatibleContent() {
        val presenting = LocalUIPresenting.current
        LaunchedEffect(viewModel) {
            presenting.popBackStack()
        }
    }

    @Composable
    fun connectionStateContent(
        connectionState: ConnectionState<*>,
        viewModel: BluetoothServiceConnectionStateViewModel<*>
    ) {
        // The remembered presenter is the receiver for action, so any request a button launches
        // uses this presenter's blocking and error behaviours.
        val presenting = rememberUiRequestSendingPresenting()
        setUpFlowPage(
            toolbarTitle = composeString(R.string.bleConnectionToolbarTitle),
            title = connectionState.title(),
            description = connectionState.description(),
            action = presenting.action(viewModel, connectionState),
            iconRes = connectionState.iconRes()
        )
    }

    /**
     * Reached when no precondition fails. It leaves the page once per model, in the same way as
     * the connection hooks.
     */
    @Composable
    fun preconditionsFulfilledContent(model: BleConnectionViewModel) {
        val presenting = LocalUIPresenting.current
        LaunchedEffect(model) {
            presenting.popBackStack()
        }
    }

    /**
     * Stacks an optional icon, title and description in the upper area, with an optional button
     * under them. Any argument that is null simply leaves out its element.
     */
    @Composable
    fun setUpFlowPage(toolbarTitle: String, title: String?, description: String?, action: Pair<String, () -> Unit>?, iconRes: Int? = null, actionIconRes: Int? = null) {
        ToolbarContent(
            title = toolbarTitle,
            actions = { toolBarAction() }
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(Spacings.spacing16),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives this column all the leftover height. Together with
                // SpaceBetween, this pins the button to the bottom of the page.
                Column(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A page without an icon gets only a small top gap. A page with an icon gets a
                    // larger gap above it and a medium one below it.
                    if (iconRes == null) {
                        VerticalSpacerL()
                    } else {
                        VerticalSpacer3XL()
                        Image(
                            painter = painterResource(iconRes),
                            contentDescription = null
                        )
                        VerticalSpacerM()
                    }

                    if (title != null)
                        BentleyStringText(
                            text = title,
                            typography = BentleyTypography.h2,
                            textAlign = TextAlign.Center
                        )

                    if (description != null) {
                        // The layout depends on the icon. With an icon, the description sits close
                        // under the title and is centred. Without one, it gets a wider gap and is
                        // justified.
                        if (iconRes != null) {
                            VerticalSpacerXS()
                        } else {
                            VerticalSpacerM()
                        }

                        BentleyStringText(
                            text = description,
                            typography = BentleyTypography.content,
                            textAlign = if (iconRes != null) TextAlign.Center else TextAlign.Justify
                        )
                    }
                }

                // A null action pair means the page has no button at all.
                action?.let {
                    BentleyButton(
                        onClick = it.second,
                        text = it.first,
                        icon = actionIconRes
                    )
                }
            }
        }
    }

    /**
     * Unknown borrows the GenXVehicleMissing(null) text, so it looks the same as a missing
     * vehicle. Available returns null, but connectionContent sends Available to a different
     * branch.
     */
    fun ConnectionState<*>.title(): String? = when (this) {
        is ConnectionState.Available<*> -> null
        is ConnectionState.ConnectionImpediment<*> -> this.connectionImpediment.title()
        is ConnectionState.Unknown<*> -> ConnectionImpediment.GenXVehicleMissing(null).title()
        is ConnectionState.VehicleInPlayProtection<*> -> getAppString(R.string.blePlayProtectionTitle)
        is ConnectionState.VehiclePairingActive<*> -> getAppString(R.string.blePairingActiveTitle)
        is ConnectionState.VehicleNotInRange<*> -> getAppString(R.string.bleVehicleNotInRangeTitle)
    }

    /**
     * Follows the same branch structure as title, so each state's heading and body text always
     * come from matching cases.
     */
    fun ConnectionState<*>.description(): String? = when (this) {
        is ConnectionState.Available<*> -> null
        is ConnectionState.ConnectionImpediment<*> -> this.connectionImpediment.description()
        is ConnectionState.Unknown<*> -> ConnectionImpediment.GenXVehicleMissing(null).description()
        is ConnectionState.VehicleInPlayProtection<*> -> getAppString(R.string.blePlayProtectionDescription)
        is ConnectionState.VehiclePairingActive<*> -> getAppString(R.string.blePairingActiveDescription)
        is ConnectionState.VehicleNotInRange<*> -> getAppString(R.string.bleVehicleNotInRangeDescription)
    }

    /**
     * Only impediments and Unknown produce a button. Unknown reuses the GenXVehicleMissing action,
     * so a tap there triggers a reconnect.
     */
    fun UIRequestSendingPresenting.action(viewModel: BluetoothServiceConnectionStateViewModel<*>, connectionState: ConnectionState<*>): Pair<String, () -> Unit>? =
        when (connectionState) {
            is ConnectionState.Available<*> -> null
            is ConnectionState.ConnectionImpediment<*> -> actionOf(viewModel, connectionState.connectionImpediment)
            is ConnectionState.Unknown<*> -> actionOf(viewModel, ConnectionImpediment.GenXVehicleMissing(null))
            is ConnectionState.VehicleInPlayProtection<*> -> null
            is ConnectionState.VehiclePairingActive<*> -> null
            is ConnectionState.VehicleNotInRange<*> -> null
        }

    /**
     * Each pair holds a label and a lambda. The request starts only when the button is tapped, not
     * during composition. Every request gets its own progress text and error-banner text.
     */
    fun UIRequestSendingPresenting.actionOf(viewModel: BluetoothServiceConnectionStateViewModel<*>, connectionImpediment: ConnectionImpediment): Pair<String, () -> Unit>? =
        when (connectionImpediment) {
            ConnectionImpediment.AgreementNotGranted -> getAppString(R.string.bleAgreementAction) to {
                launchRequest(
                    handleLoadingChanged = blockingProgressScreenBehaviour(getAppString(R.string.bleAgreementProgress)),
                    handleFailure = errorBannerBehaviour(
                        getAppString(R.string.bleAgreementError)
                    )
                ) {
                    // errorOrSuccessResult converts the outcome of awaitBleSession into the result
                    // form that launchRequest uses to choose between success and the error banner.
                    viewModel.awaitBleSession().errorOrSuccessResult()
                }
            }
            is ConnectionImpediment.GenXVehicleMissing -> getAppString(R.string.bleVehicleMissingAction) to {
                launchRequest(
                    handleLoadingChanged = blockingProgressScreenBehaviour(getAppString(R.string.bleReconnectProgress)),
                    handleFailure = errorBannerBehaviour(
                        getAppString(R.string.bleReconnectError)
                    )
                ) {
                    // Same pattern as the agreement action, but it calls reconnectSuspending with
                    // its own progress and error texts.
                    viewModel.reconnectSuspending().errorOrSuccessResult()
                }
            }
            is ConnectionImpediment.Precondition -> connectionImpediment.precondition.action()
        }

    /**
     * For every precondition type, only a not-ok state yields a button. NotSupported and every
     * other state return null, so those pages only explain the problem.
     */
    fun Precondition.action(): Pair<String, () -> Unit>? = when (this.type) {
        PreconditionType.BluetoothState -> when (this.state) {
            // This branch is taken when the state equals a freshly built NotOk(). The permission
            // branches below instead match any NotOk instance with an is check.
            PreconditionState.NotOk() -> getAppString(R.string.bleEnableBluetoothAction) to {
                // ACTION_REQUEST_ENABLE is the standard Android intent that asks the user to turn
                // Bluetooth on.
                startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }

            else -> null
        }

        PreconditionType.LocationState -> when (this.state) {
            // activity is read when the button is tapped. If the fragment is detached by then, the
            // tap does nothing.
            PreconditionState.NotOk() -> getAppString(R.string.bleOpenSettingsAction) to { activity?.openLocationSettings() }
            else -> null
        }

        PreconditionType.BluetoothPermission -> when (val permissionState = this.state) {
            is PreconditionState.NotOk -> {
                // activity is captured during composition. If it is null, or the NotOk state
                // carries no permission state, no button is shown. Otherwise resolveStatus decides
                // whether the button asks again or opens the settings.
                val activity = activity
                if (activity == null) null
                else permissionState.state?.let { permissionAction(activity, Permissions.bluetoothPermissions, it.resolveStatus(activity)) }

            }

            else -> null
        }

        PreconditionType.LocationPermission -> when (val permissionState = this.state) {
            is PreconditionState.NotOk -> {
                val activity = activity
                if (activity == null) null
                else permissionState.state?.let { permissionAction(activity, Permissions.locationPermissions, it.resolveStatus(activity)) }

            }

            else -> null
        }
    }

    /**
     * Denied leads to a new permission request for the whole list. Blocked opens the app's
     * settings screen, where the user can grant the permissions by hand.
     */
    fun permissionAction(activity: Activity, permissions: List<String>, status: NotGranted.Status): Pair<String, () -> Unit>? =
        when (status) {
            NotGranted.Status.Denied -> getAppString(R.string.bleRequestPermissionAction) to { PermissionManager.requestPermissions(activity, permissions) }
            NotGranted.Status.Blocked -> getAppString(R.string.bleOpenSettingsAction) to { activity.openAppSettings() }
        }

    /**
     * The Precondition case delegates to the precondition's own description, so a permission
     * impediment shows the same text as the matching precondition page.
     */
    fun ConnectionImpediment.description(): String? = when (this) {
        ConnectionImpediment.AgreementNotGranted -> getAppString(R.string.bleAgreementDescription)
        is ConnectionImpediment.GenXVehicleMissing -> getAppString(R.string.bleVehicleMissingDescription)
        is ConnectionImpediment.Precondition -> this.precondition.nonNullDescription()
    }

    /**
     * Unlike the description, this always returns a string, because every impediment kind has a
     * fixed title.
     */
    fun ConnectionImpediment.title(): String = when (this) {
        ConnectionImpediment.AgreementNotGranted -> getAppString(R.string.bleAgreementTitle)
        is ConnectionImpediment.GenXVehicleMissing -> getAppString(R.string.bleVehicleMissingTitle)
        is ConnectionImpediment.Precondition -> this.precondition.title()
    }

    /**
     * Only a precondition impediment gets an icon. Other states return null, so setUpFlowPage uses
     * the icon-less spacing and the justified description.
     */
    fun ConnectionState<*>.iconRes(): Int? = when (this) {
        is ConnectionState.ConnectionImpediment<*> -> this.connectionImpediment.iconRes()
        else -> null
    }

    fun ConnectionImpediment.iconRes(): Int? = when (this) {
        is ConnectionImpediment.Precondition -> this.precondition.iconRes()
        else -> null
    }

    /**
     * Always returns a drawable. A NotSupported state for Bluetooth or location gets its own
     * image, and every other state of that type shares the general one.
     */
    fun Precondition.iconRes(): Int = when (this.type) {
        PreconditionType.BluetoothState -> when (this.state) {
            PreconditionState.NotSupported -> R.drawable.drawableBluetoothNotSupported
            else -> R.drawable.drawableBluetoothState
        }

        PreconditionType.LocationState -> when (this.state) {
            PreconditionState.NotSupported -> R.drawable.drawableLocationNotSupported
            else -> R.drawable.drawableLocationState
        }

        PreconditionType.BluetoothPermission -> R.drawable.drawableBluetoothPermission
        PreconditionType.LocationPermission -> R.drawable.drawableLocationPermission
    }

    /**
     * Bluetooth state and Bluetooth permission share one title, and the same holds for location.
     * The description is what tells the two cases apart.
     */
    fun Precondition.title(): String = when (this.type) {
        PreconditionType.BluetoothState, PreconditionType.BluetoothPermission -> getAppString(R.string.bleBluetoothTitle)
        PreconditionType.LocationState, PreconditionType.LocationPermission -> getAppString(R.string.bleLocationTitle)
    }

    /**
     * For the two state types, the text depends on the state, and any state other than
     * NotSupported or NotOk() gives null, which hides the description.
     */
    fun Precondition.nonNullDescription(): String? = when (this.type) {
        PreconditionType.BluetoothState -> when (this.state) {
            PreconditionState.NotSupported -> getAppString(R.string.bleBluetoothNotSupportedDescription)
            PreconditionState.NotOk() -> getAppString(R.string.bleBluetoothOffDescription)
            else -> null
        }

        PreconditionType.LocationState -> when (this.state) {
            PreconditionState.NotSupported -> getAppString(R.string.bleLocationNotSupportedDescription)
            PreconditionState.NotOk() -> getAppString(R.string.bleLocationOffDescription)
            else -> null
        }
        // Permission types ignore the state and always return their fixed description.
        PreconditionType.BluetoothPermission -> getAppString(R.string.bleBluetoothPermissionDescription)
        PreconditionType.LocationPermission -> getAppString(R.string.bleLocationPermissionDescription)
    }

    companion object {
        /**
         * Creates the fragment with the type parameter fixed to BleConnectionViewModel and sets
         * viewModel before the fragment can create its view.
         */
        fun newInstance(viewModel: BleConnectionViewModel) = BLESetupFlowFragment<BleConnectionViewModel>().also {
            it.viewModel = viewModel
        }
    }
}
