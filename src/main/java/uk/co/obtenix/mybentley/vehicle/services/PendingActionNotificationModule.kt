/*
 * Collects a view model's pending-action flow for as long as a lifecycle lasts and turns finished
 * actions into banners. Subclasses supply the banner group and the success and error titles for
 * each action type.
 */
package uk.co.obtenix.mybentley.vehicle.services

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.service.PendingActionViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.ui.banner.presentSdkError

abstract class PendingActionNotificationModule<ServiceViewModel : PendingActionViewModel<ActionType>, ActionType>(
    private val viewModel: PendingActionViewModel<ActionType>
) {

    abstract val bannerGroup: BannerGroup

    /**
     * The collector lives in lifecycleScope, so it stops when the owner is destroyed. Each call
     * starts another collector, and calling it twice shows every banner twice.
     */
    fun registerPendingActionStatusOnPropertyChangedCallback(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            // Null emissions are dropped, and each remaining value is split into a status and an
            // action.
            viewModel.pendingActionFlow.filterNotNull().collect { (action, status) ->
                when (action) {
                    // A null action or an InProgress status shows nothing; only Failed and
                    // FinishedSuccessfully produce a banner.
                    null -> Unit
                    else -> when (status) {
                        is PendingActionStatus.InProgress -> Unit
                        is PendingActionStatus.Failed -> showFailureBanner(action, status)
                        is PendingActionStatus.FinishedSuccessfully -> showSuccessBanner(action)
                    }
                }
            }
        }
    }

    abstract fun getSuccessTitle(actionType: ActionType): String

    abstract fun getErrorTitle(actionType: ActionType): String

    open fun showSuccessBanner(actionType: ActionType) {
        BannerNotification.presentFeedback(title = getSuccessTitle(actionType), group = bannerGroup)
    }

    /**
     * Unlike the open success banner, this one cannot be overridden, and it passes the SDK error
     * carried by the Failed status.
     */
    private fun showFailureBanner(actionType: ActionType, pendingActionStatus: PendingActionStatus.Failed) =
        BannerNotification.presentSdkError(title = getErrorTitle(actionType), group = bannerGroup, error = pendingActionStatus.error)
}
