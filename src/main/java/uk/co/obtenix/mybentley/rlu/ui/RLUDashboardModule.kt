/*
 * Builds the dashboard card for remote lock and unlock of one vehicle. The card has lock and
 * unlock buttons, a status icon and text, a deactivation notice and a banner. Button taps and
 * matching lock or unlock events from the app event queue both lead to performActionWithSpin,
 * which asks for the SPIN and passes it to the RLU view model. The view model's pendingAction and
 * lockState feed two paths: a combined bindable that picks the status icon, and observeStatus,
 * which writes the status text and its colour. All setup runs from onViewCreated, after the view
 * and viewLifecycleOwner exist.
 */
package uk.co.obtenix.mybentley.rlu.ui

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.combine
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import de.ixmevex.viewbinders.bind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleRluBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.observables.iconRes
import uk.co.obtenix.mybentley.observables.userfacingTitle
import uk.co.obtenix.mybentley.vehicle.lockStateLabel
import uk.co.obtenix.mybentley.rlu.data.model.RLUViewDependentAction
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUDashboardViewModel
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlow
import uk.co.obtenix.mybentley.util.kotlin.debounce
import uk.co.obtenix.mybentley.util.kotlin.cancelForKey
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

/**
 * Dashboard module around an RLUDashboardViewModel. It is its own coroutine scope, used to post
 * view updates to the main thread, and it is a SPINFlowPresenting host that shows the SPIN prompt.
 */
class RLUDashboardModule(
    val viewModel: RLUDashboardViewModel
) : BoundDashboardModule(), CoroutineScope, SPINFlowPresenting {

    companion object: DashboardModule.Initializer {
        /**
         * Yields null whenever RLUDashboardViewModel.create returns null, so the module is only
         * built when its view model can be made for this vehicle and account.
         */
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?): RLUDashboardModule? =
            RLUDashboardViewModel.create(vehicleViewModel, userAccountViewModel)?.let(::RLUDashboardModule)
    }

    /**
     * Visibility comes straight from the view model's visibleBindable, through the private
     * bindable field.
     */
    override val visibleBindable
        get() = bindable

    override val viewBinding: FragmentDashboardModuleRluBinding
        by viewBinding(FragmentDashboardModuleRluBinding::inflate)

    private val bindable = viewModel.visibleBindable

    private val job = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others. Plain launch
     * calls run on Dispatchers.Default, which is why every view write below switches to
     * Dispatchers.Main.
     */
    override val coroutineContext = job + Dispatchers.Default

    override fun onViewCreated() {
        super.onViewCreated()

        // Every step here runs after super.onViewCreated, because each one reads viewBinding or
        // viewLifecycleOwner.
        registerAppActions()

        bindDeactivationInfo()
        bindLockButton()
        bindUnlockButton()
        bindStatusIconView()
        bindBanner()
    }

    override fun destroy() {
        // Drops the banner reference before the base class tears down; bindBanner sets it again.
        bannerModule = null
        // View writes still queued on this module's scope would read the cleared view binding.
        job.cancel()
        super.destroy()
    }

    private var bannerModule: RLUBannerModule? = null

    // Lock and unlock requests for this vehicle arriving on the app event queue start the SPIN flow.
    private fun registerAppActions() {

        // The VIN is read once, at registration, and an incoming Lock event only acts when its vin
        // equals this value.
        val lockVin = viewModel.vin
        AppEventQueues.bindEventReceiver(this, object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is RLUViewDependentAction.Lock) {
                    return false
                }
                if (event.vin != lockVin) {
                    return false
                }
                // receive is a suspend call that may run on any dispatcher, so the SPIN flow,
                // which shows UI, starts on Main. Returning true reports the event as handled by
                // this receiver.
                withContext(Dispatchers.Main) {
                    performActionWithSpin(RLUViewModel.Action.LOCK)
                }
                return true
            }
        })
        val unlockVin = viewModel.vin
        AppEventQueues.bindEventReceiver(this, object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is RLUViewDependentAction.Unlock) {
                    return false
                }
                if (event.vin != unlockVin) {
                    return false
                }
                withContext(Dispatchers.Main) {
                    performActionWithSpin(RLUViewModel.Action.UNLOCK)
                }
                return true
            }
        })
    }

    /**
     * Title and message resources are chosen per action. If the flow is cancelled, the dialog is
     * dismissed. Otherwise the SPIN is handed, together with the action, to
     * rluViewModel.performAction.
     */
    private fun performActionWithSpin(action: RLUViewModel.Action) {
        presentSPINFlow(
            spinMessage = getStringWithArgs(getActionMessageRes(action)),
            failureDialogTitle = getStringWithArgs(getActionTitleRes(action)),
            onCancel = { dismissDialog() },
            performRequest = { spin -> viewModel.rluViewModel.performAction(action, spin) }
        )
    }

    // Shows the lock state again after a short delay.
    private fun setDelayedLockStatus() {
        // Waits 3000 ms under the key delayedLockStatus, the same key that cancelDelayedLockStatus
        // cancels, so the two strings must stay identical.
        lifecycleScope.debounce("delayedLockStatus", 3000L) {
            setLockStatus()
        }
    }

    private fun setLockStatus() {
        // The text is the lock state's title, or null when lockState has no value, shown in the
        // default status colour.
        launch(Dispatchers.Main) {
            viewBinding.labelText.text = viewModel.rluViewModel.lockState.value?.lockStateLabel()
            viewBinding.labelText.setTextColor(viewContext.resources.getColor(R.color.status_default, null))
        }
    }

    private fun bindDeactivationInfo() {
        with(viewBinding.deactivatedInformation) {
            // The deactivation notice is visible exactly when RLU is not enabled.
            container.bindVisibilityInverted(
                viewLifecycleOwner,
                viewModel.rluViewModel.isEnabled()
            )
            textView.text = viewModel.formatStatusText
            // The close button's icon is rebound whenever deactivationReason changes.
            imageButton.bind(
                viewLifecycleOwner,
                viewModel.deactivationReason,
                { button, reason -> bindDeactivationIcon(button, reason as DeactivationReason?) }
            )
            imageButton.setOnClickListener(::onDeactivatedInfoClick)
        }
    }

    private fun bindDeactivationIcon(button: ImageButton, reason: DeactivationReason?) {
        button.setImageDrawable(
            ResourcesCompat.getDrawable(ApplicationContextProvider.applicationContext.resources, viewModel.deactivationReason.value.iconRes, null)
        )
    }

    private fun onDeactivatedInfoClick(view: View) {
        // The dialog repeats the notice's status text and takes its title from the deactivation
        // reason.
        showDialog(
            AlertDialogs.createMessageDialog(
                viewModel.formatStatusText,
                viewModel.deactivationReason.value.userfacingTitle
            )
        )
    }

    private fun bindLockButton() {
        with(viewBinding.firstButton) {
            val lockButton = materialButton
            // While a lock is in progress, the button stops taking clicks and focus, the lock icon
            // hides and the progress bar shows. Whether the button is enabled is driven separately
            // by lockAvailable.
            lockButton.bind(
                viewLifecycleOwner,
                viewModel.lockInProgress,
                { button, inProgress -> bindLockButtonState(button, inProgress as Boolean) }
            )
            lockButton.bindEnabled(viewLifecycleOwner, viewModel.lockAvailable)
            lockButton.setOnClickListener(::onLockClick)

            icon.setImageDrawable(ContextCompat.getDrawable(icon.context, R.drawable.ic_lock))
            icon.bindVisibilityInverted(viewLifecycleOwner, viewModel.lockInProgress)

            progressBar.bindVisibility(viewLifecycleOwner, viewModel.lockInProgress)
        }
    }

    private fun bindLockButtonState(button: MaterialButton, inProgress: Boolean) {
        button.isClickable = !inProgress
        button.isFocusable = !inProgress
        button.contentDescription = getStringWithArgs(R.string.rlu_lock_button_description)
        button.text = button.contentDescription
    }

    private fun onLockClick(view: View) {
        performActionWithSpin(RLUViewModel.Action.LOCK)
    }

    private fun bindBanner() {

        // pendingAction uses the notifying variant with true, while lockState uses a plain
        // observer. Both end in observeStatus, so the status text follows whichever value changed.
        viewModel.rluViewModel.pendingAction.addLifecycleObserverNotifying(viewLifecycleOwner, true, observer = ::refreshLockStatusOnChange)
        viewModel.rluViewModel.lockState.addLifecycleObserver(viewLifecycleOwner, observer = ::refreshLockStatusOnLock)

        // The banner is kept in a field so destroy can release it.
        val bannerModule = RLUBannerModule(viewModel.rluViewModel)
        bannerModule.registerPendingActionStatusOnPropertyChangedCallback(viewLifecycleOwner)
        this.bannerModule = bannerModule
    }

    private fun bindStatusIconView() {

        with(viewBinding) {
            labelText.bindVisibility(viewLifecycleOwner, viewModel.rluViewModel.isEnabled())
            // Recomputed when pendingAction or lockState changes. resolveStatusIcon reads both
            // values again from the view model rather than using the arguments passed by combine.
            statusIconBindable = combine(
                viewModel.rluViewModel.pendingAction,
                viewModel.rluViewModel.lockState
            ) {
                resolveStatusIcon()
            }

            iconImage
                .bind(viewLifecycleOwner, statusIconBindable) { image, icon -> bindStatusIcon(image, icon as Drawable?) }
            iconImage.bindVisibility(viewLifecycleOwner, viewModel.rluViewModel.isEnabled())
        }
    }

    // While an action is in progress its icon replaces the lock state icon.
    private fun resolveStatusIcon(): Drawable? {
        // Maps the pending action's type to an icon.
        var actionIcon = viewModel.rluViewModel.pendingAction.value?.action?.let { action ->
            action.type
        }?.let { type ->
            actionIcon(type)
        }
        val statusIcon = viewModel.rluViewModel.lockState.value?.let(::lockStateIcon)

        // Example: a pending unlock with status Failed yields an action icon, but takeIf drops it,
        // so the lock state icon is returned. With status InProgress, the unlock icon wins
        // instead. If both are null the result is null, which clears the image.
        actionIcon = actionIcon.takeIf {
            val status = viewModel.rluViewModel.pendingAction.value?.status
            status == PendingActionStatus.InProgress
        }
        return actionIcon ?: statusIcon
    }

    private fun bindStatusIcon(imageView: ImageView, drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    private fun bindUnlockButton() {
        with(viewBinding.secondButton) {
            val unlockButton = materialButton
            // Mirrors the lock button, driven by unlockInProgress and unlockAvailable.
            unlockButton.bind(
                viewLifecycleOwner,
                viewModel.unlockInProgress,
                { button, inProgress -> bindUnlockButtonState(button, inProgress as Boolean) }
            )
            unlockButton.bindEnabled(viewLifecycleOwner, viewModel.unlockAvailable)
            unlockButton.setOnClickListener(::onUnlockClick)

            icon.setImageDrawable(ContextCompat.getDrawable(icon.context, R.drawable.ic_unlock))
            icon.bindVisibilityInverted(viewLifecycleOwner, viewModel.unlockInProgress)

            progressBar.bindVisibility(viewLifecycleOwner, viewModel.unlockInProgress)
        }
    }

    private fun bindUnlockButtonState(button: MaterialButton, inProgress: Boolean) {
        button.isClickable = !inProgress
        button.isFocusable = !inProgress
        button.contentDescription = getStringWithArgs(R.string.rlu_unlock_button_description)
        button.text = button.contentDescription
    }

    private fun onUnlockClick(view: View) {
        performActionWithSpin(RLUViewModel.Action.UNLOCK)
    }

    @StringRes
    private fun getActionTitleRes(action: RLUViewModel.Action): Int = when (action) {
        RLUViewModel.Action.LOCK -> R.string.rlu_lock_spin_title
        RLUViewModel.Action.UNLOCK -> R.string.rlu_unlock_spin_title
    }

    @StringRes
    private fun getActionMessageRes(action: RLUViewModel.Action): Int = when (action) {
        RLUViewModel.Action.LOCK -> R.string.rlu_lock_spin_message
        RLUViewModel.Action.UNLOCK -> R.string.rlu_unlock_spin_message
    }

    private fun cancelDelayedLockStatus() {
        lifecycleScope.cancelForKey("delayedLockStatus")
    }

    /**
     * Both observer callbacks reach observeStatus through this reference.
     */
    private val statusObserverAction = ::observeStatus

    // Shows the pending action's progress, or the lock state when no action is pending.
    private fun observeStatus() {
        // A non-null pending action first cancels any scheduled lock-state reset, so an earlier
        // finished result cannot overwrite newer progress 3000 ms later.
        viewModel.rluViewModel.pendingAction.value?.let { action ->

            cancelDelayedLockStatus()
            launch(Dispatchers.Main) {
                viewBinding.labelText.text = actionStatusText((action.action as LockUnlockAction).type, action.status)
                // InProgress uses the default colour and stays shown until the next update. Failed
                // uses the failed colour. Both Failed and FinishedSuccessfully schedule the
                // lock-state text to return after the delay.
                when (action.status) {
                    is PendingActionStatus.InProgress -> {
                        viewBinding.labelText.setTextColor(
                            viewContext.resources.getColor(
                                R.color.status_default,
                                null
                            )
                        )
                    }
                    is PendingActionStatus.Failed -> {
                        viewBinding.labelText.setTextColor(
                            viewContext.resources.getColor(
                                R.color.status_failed,
                                null
                            )
                        )
                        setDelayedLockStatus()
                    }
                    is PendingActionStatus.FinishedSuccessfully -> {
                        viewBinding.labelText.setTextColor(
                            viewContext.resources.getColor(
                                R.color.status_default,
                                null
                            )
                        )
                        setDelayedLockStatus()
                    }
                }
            }
        } ?: run {
            // With no pending action, the lock state is shown at once and no delay is scheduled.
            setLockStatus()
        }
    }

    private fun refreshLockStatusOnChange() {
        statusObserverAction()
    }

    private fun refreshLockStatusOnLock() {
        statusObserverAction()
    }

    /**
     * Reads the VIN from rluViewModel.service on each access.
     */
    private val RLUDashboardViewModel.vin
            inline get() = rluViewModel.service.vin

    /**
     * Assigned in bindStatusIconView, which onViewCreated runs before anything reads it.
     */
    private lateinit var statusIconBindable: ValueBindable<Drawable?>

    private fun drawable(id: Int): Drawable? =
        ResourcesCompat.getDrawable(ApplicationContextProvider.applicationContext.resources, id, null)

    // The icon of a pending lock or unlock.
    private fun actionIcon(type: LockUnlockAction.Type): Drawable? = when (type) {
        LockUnlockAction.Type.LOCK -> drawable(R.drawable.ic_lock)
        LockUnlockAction.Type.UNLOCK -> drawable(R.drawable.ic_unlock)
    }

    // Only a completely locked car shows the closed lock.
    private fun lockStateIcon(lockState: RLUViewModel.LockState): Drawable? = when (lockState) {
        RLUViewModel.LockState.LOCKED -> drawable(R.drawable.ic_lock)
        RLUViewModel.LockState.NOT_COMPLETELY_LOCKED,
        RLUViewModel.LockState.UNLOCKED -> drawable(R.drawable.ic_unlock)
    }

    // The status line of a pending lock or unlock: running, failed or done.
    private fun actionStatusText(type: LockUnlockAction.Type, status: PendingActionStatus): String =
        getStringWithArgs(
            when (status) {
                is PendingActionStatus.InProgress ->
                    if (type == LockUnlockAction.Type.LOCK) R.string.rlu_status_locking else R.string.rlu_status_unlocking
                is PendingActionStatus.Failed ->
                    if (type == LockUnlockAction.Type.LOCK) R.string.rlu_banner_lock_error_title else R.string.rlu_banner_unlock_error_title
                is PendingActionStatus.FinishedSuccessfully ->
                    if (type == LockUnlockAction.Type.LOCK) R.string.rlu_banner_lock_success_title else R.string.rlu_banner_unlock_success_title
            }
        )
}
