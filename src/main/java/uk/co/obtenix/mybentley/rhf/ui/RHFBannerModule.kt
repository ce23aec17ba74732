/*
 * Supplies banner titles for pending honk-and-flash actions to the shared pending-action
 * notification module, which RHFViewModel drives. It belongs to the RHF banner group and overrides
 * only the error and success titles. Each title is chosen by matching the action's operation against the Type
 * constants.
 */
package uk.co.obtenix.mybentley.rhf.ui

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFViewModel
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.vehicle.services.PendingActionNotificationModule

class RHFBannerModule(viewModel: RHFViewModel) :
    PendingActionNotificationModule<RHFViewModel, RemoteHonkAndFlashAction>(viewModel) {

    override val bannerGroup: BannerGroup = BannerGroup.RHF

    /**
     * Unlike the history titles, these call formatString without the vehicle's title, so the
     * banner text is the same for every vehicle.
     */
    override fun getErrorTitle(actionType: RemoteHonkAndFlashAction): String {
        return when (actionType.operation) {
            RemoteHonkAndFlashAction.Type.HONK -> R.string.rhf_banner_honk_error_title.formatString()
            RemoteHonkAndFlashAction.Type.FLASH -> R.string.rhf_banner_flash_error_title.formatString()
            RemoteHonkAndFlashAction.Type.HONK_AND_FLASH -> R.string.rhf_banner_honk_and_flash_error_title.formatString()
        }
    }

    /**
     * Example: HONK_AND_FLASH resolves to rhf_banner_honk_and_flash_success_title.
     */
    override fun getSuccessTitle(actionType: RemoteHonkAndFlashAction): String {
        return when (actionType.operation) {
            RemoteHonkAndFlashAction.Type.HONK -> R.string.rhf_banner_honk_success_title.formatString()
            RemoteHonkAndFlashAction.Type.FLASH -> R.string.rhf_banner_flash_success_title.formatString()
            RemoteHonkAndFlashAction.Type.HONK_AND_FLASH -> R.string.rhf_banner_honk_and_flash_success_title.formatString()
        }
    }
}
