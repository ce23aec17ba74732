/*
 * Banner titles for finished lock and unlock requests, shown by the shared pending-action
 * notification module that RLUViewModel drives.
 */
package uk.co.obtenix.mybentley.rlu.ui

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rlu.ui.viewmodel.RLUViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.vehicle.services.PendingActionNotificationModule

/**
 * The view model goes straight to PendingActionNotificationModule; this class supplies only the
 * banner group and the two titles for each action.
 */
class RLUBannerModule(viewModel: RLUViewModel) :
    PendingActionNotificationModule<RLUViewModel, LockUnlockAction>(viewModel) {

    override val bannerGroup: BannerGroup = BannerGroup.VSR

    /**
     * The when covers LOCK and UNLOCK with no else, so adding a Type value stops this from
     * compiling until it has a title; the chosen resource id becomes text through getAppString.
     */
    override fun getErrorTitle(actionType: LockUnlockAction): String = when (actionType.type) {
        LockUnlockAction.Type.LOCK -> R.string.rlu_banner_lock_error_title
        LockUnlockAction.Type.UNLOCK -> R.string.rlu_banner_unlock_error_title
    }.getAppString()

    /**
     * These are the same success title ids that RLUPushHandler uses, so the banner and the push
     * message read alike.
     */
    override fun getSuccessTitle(actionType: LockUnlockAction): String = when (actionType.type) {
        LockUnlockAction.Type.LOCK -> R.string.rlu_banner_lock_success_title
        LockUnlockAction.Type.UNLOCK -> R.string.rlu_banner_unlock_success_title
    }.getAppString()
}
