/*
 * Maps each remote honk-and-flash action type to a string resource and formats it with the
 * vehicle's user-facing title, giving history entries their titles and texts. The three public
 * helpers only forward to the extension functions: the error title uses the pending-title mapping,
 * the success text the pending-text mapping, and the success title the pending-detail mapping.
 * Each when expression covers all three types with no else branch, so adding a Type value stops
 * these from compiling until it is mapped.
 */
@file:JvmName("RHFHistoryMessageModelKt")

package uk.co.obtenix.mybentley.rhf.data.model

import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.vehicle.Vehicle

fun getErrorTitle(type: RemoteHonkAndFlashAction.Type, vehicle: Vehicle): String =
    type.getPendingTitle(vehicle)

fun getSuccessText(type: RemoteHonkAndFlashAction.Type, vehicle: Vehicle): String =
    type.getPendingText(vehicle)

fun getSuccessTitle(type: RemoteHonkAndFlashAction.Type, vehicle: Vehicle): String =
    type.getPendingDetail(vehicle)

/**
 * Example: for HONK this picks rhf_history_honk_error_title and passes the vehicle's user-facing
 * title to formatString.
 */
fun RemoteHonkAndFlashAction.Type.getPendingTitle(vehicle: Vehicle): String = when (this) {
    RemoteHonkAndFlashAction.Type.HONK -> R.string.rhf_history_honk_error_title
    RemoteHonkAndFlashAction.Type.FLASH -> R.string.rhf_history_flash_error_title
    RemoteHonkAndFlashAction.Type.HONK_AND_FLASH -> R.string.rhf_history_honk_and_flash_error_title
}.formatString(vehicle.displayName)

fun RemoteHonkAndFlashAction.Type.getPendingText(vehicle: Vehicle) =
    when (this) {
        RemoteHonkAndFlashAction.Type.HONK -> R.string.rhf_history_honk_success_text
        RemoteHonkAndFlashAction.Type.FLASH -> R.string.rhf_history_flash_success_text
        RemoteHonkAndFlashAction.Type.HONK_AND_FLASH -> R.string.rhf_history_honk_and_flash_success_text
    }.formatString(vehicle.displayName)

/**
 * The success title resource is chosen by type in the same way, and the vehicle title is passed to
 * formatString.
 */
fun RemoteHonkAndFlashAction.Type.getPendingDetail(vehicle: Vehicle): String {
    val actionMessage = when (this) {
        RemoteHonkAndFlashAction.Type.HONK -> R.string.rhf_history_honk_success_title
        RemoteHonkAndFlashAction.Type.FLASH -> R.string.rhf_history_flash_success_title
        RemoteHonkAndFlashAction.Type.HONK_AND_FLASH -> R.string.rhf_history_honk_and_flash_success_title
    }.formatString(vehicle.displayName)
    return actionMessage
}
