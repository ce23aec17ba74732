/*
 * Turns refresh failures into a single error banner and blocks actions while mock mode is on.
 * filterAffectingRefreshTasks keeps only the collected errors that concern the selected vehicle,
 * all vehicles or none. It passes them to showRefreshErrorBanner, which merges the error texts and
 * vehicle names into one title and one message for presentError. Both functions read the selected
 * VIN from LoginManager's current account at call time, so the result follows whichever vehicle is
 * selected at that moment.
 */
package uk.co.obtenix.mybentley.util

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.UnknownAppError
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.util.kotlin.resolvePluralString
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

object NotificationUtil {

    /** Runs the function unless mock mode is active and a vehicle other than "UltimateBentayga0" is selected. */
    @JvmStatic
    fun runIfNotRestricted(function: () -> Unit) {
        val currentAccount = LoginManager.currentUserAccount

        val activeCarVin = currentAccount?.vehicleManager?.selectedVehicle?.value?.vin

        // Outside mock mode the function always runs. In mock mode it runs only for the VIN
        // "UltimateBentayga0". A missing account or selection gives a null VIN, which blocks the
        // function and shows the unavailable banner instead.
        if (LoginManager.isMockModeActive() && activeCarVin != "UltimateBentayga0") {
            BannerNotification.presentFeedback(resolveString(R.string.mockModeNotificationUnavailable), BannerGroup.GENERAL)
            return
        }

        function()
    }

    /**
     * Runs the function; the notifications it may post need POST_NOTIFICATIONS (API 33 on). When
     * that permission is missing, it is logged and the function still runs, since the feature
     * itself works without its notifications (onboarding asks for the permission).
     */
    @JvmStatic
    fun runWithNotificationPermission(function: () -> Unit) {
        val notifications = uk.co.obtenix.mybentley.util.permissions.Permissions.notifications
        if (notifications != null &&
            !uk.co.obtenix.mybentley.util.permissions.PermissionManager.isPermissionGranted(notifications.permission)
        ) {
            L.logWarn { "Notification permission not granted; notifications of this feature will not be shown" }
        }
        function()
    }

    @JvmStatic
    fun filterAffectingRefreshTasks(refreshResult: CompoundRefreshResult) {
        val activeCarVin = LoginManager.currentUserAccount?.vehicleManager?.selectedVehicle?.value?.vin

        // An entry passes when its task targets the selected VIN, all vehicles or none. With no
        // vehicle selected the VIN is null, so entries with a null task also match the first test
        // and pass.
        showRefreshErrorBanner(
            failedRefreshTasks = refreshResult.collectErrors()
                .filter { (it.first?.affectedVehicle as? AffectedVehicle.Vin)?.vin == activeCarVin ||
                        it.first?.affectedVehicle == AffectedVehicle.All ||
                        it.first?.affectedVehicle == AffectedVehicle.None }
        )
    }

    /** Prepare banner message and show it. */
    @JvmStatic
    fun showRefreshErrorBanner(failedRefreshTasks: List<Pair<RefreshTask?, SDKError?>>) {
        // Each pair is mapped with mapToErrorDescription, which puts UnknownAppError in place of a
        // missing SDKError. It also hands a describeErrorLogMessage text to L.logDebug, so every failure
        // gets a description even when no error object came with it.
        val errorDescriptions = failedRefreshTasks.asSequence()
            .map { it.mapToErrorDescription() }
            .filterNotNull()
            .toList()

        // Exactly one description is shown as it is. Zero or several fall back to the generic
        // text, so different error texts are never listed side by side.
        val unifiedErrorDescription = if (errorDescriptions.size == 1) {
            errorDescriptions[0]
        } else {
            resolveString(R.string.refreshErrorGenericDescription)
        }

        // Names come from each task's displayName, with nulls dropped. toSet removes duplicates
        // and keeps the order in which names first appear, so two failed tasks for "A" and one for
        // "B" give ["A", "B"].
        val affectedVehicles = failedRefreshTasks.mapNotNull { it.first?.displayName }.toSet().toList()

        val unifiedAffectedVehicles =
            if (affectedVehicles.size == 1) {
                resolvePluralString(R.plurals.refreshFailedVehicles, 1, affectedVehicles[0])
            } else if (affectedVehicles.isEmpty() || affectedVehicles.size > 4) {
                // No names, or more than four, fall back to a count-only plural. For example, six
                // vehicles pass quantity 6 and no names.
                resolvePluralString(R.plurals.refreshFailedVehicleCount, affectedVehicles.size)
            } else {
                // Two to four names are joined as a list. For ["A", "B", "C"] the first two are
                // joined with a comma and the last follows the localized conjunction, giving "A, B
                // <conjunction> C" with quantity 3.
                val result = affectedVehicles
                    .take(affectedVehicles.size - 1)
                    .joinToString(", ") + " ${resolveString(R.string.listConjunction)} " + affectedVehicles.last()

                resolvePluralString(R.plurals.refreshFailedVehicles, affectedVehicles.size, result)
            }

        BannerNotification.presentError(unifiedAffectedVehicles, unifiedErrorDescription)
    }

    // mapper for showing error messages as banners
    fun Pair<RefreshTask?, SDKError?>.mapToErrorDescription() =
        (second ?: UnknownAppError)
            .userfacingLocalizedDescription
            .also { L.logDebug { describeErrorLogMessage(it) } }

    /**
     * Builds the diagnostic text from the task's simple class name and the resolved user-facing
     * description. The class name reads "null" when the pair has no task.
     */
    fun Pair<RefreshTask?, SDKError?>.describeErrorLogMessage(errorDescription: String) =
        "showErrorAffectingVehicle(): The refresh task '${first?.javaClass?.simpleName}' maps to user facing error description '$errorDescription'."
}
