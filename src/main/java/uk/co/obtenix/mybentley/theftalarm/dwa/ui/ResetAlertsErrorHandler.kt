/*
 * Shows an error dialog when an alert reset fails and offers a retry. The dialog is shown and
 * dismissed through presenting. The retry calls resetAlerts on model with resetPresenting, so the
 * retry reports through that presenter rather than the one showing this dialog.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

import android.view.View
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

internal class ResetAlertsErrorHandler(
    private val presenting: UIRequestSendingPresenting,
    private val model: DWAViewModel,
    private val resetPresenting: UIRequestSendingPresenting
) {

    fun onError(error: SDKError) {
        presenting.showDialog(
            AlertDialogs.createDialogFromResources(
                R.string.bk,
                error,
                positiveClickListener = { view -> onResetClicked(model, resetPresenting, view) },
                dismissListener = { _ -> presenting.dismissDialog() }
            )
        )
    }

    /**
     * This property is declared after onError but is only read when the dialog's positive action
     * runs, so construction has finished by the time it is used; the clicked view is ignored.
     */
    private var onResetClicked = { model: DWAViewModel, presenting: UIRequestSendingPresenting, view: View ->
        model.resetAlerts(presenting)
    }
}
