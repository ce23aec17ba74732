package uk.co.obtenix.mybentley.alertdialog

import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel

/**
 * Definition which will be used to show a dialog from anywhere in the app.
 */
interface DialogPresenting {
    /**
     * Used to show an [AlertDialogFragment]
     *
     *
     * @param dialogViewModel The dialog viewmodel to be displayed
     * @param animated Indicator if the dialog transition should be animated
     * @param userTriggered Indicator if the navigation was triggered by the user or automatically
     */
    fun showDialog(
        dialogViewModel: AlertDialogViewModel,
        animated: Boolean = true,
        userTriggered: Boolean = true
    )

    /**
     * Used to dismiss a [AppAlertDialogFragment]
     */
    fun dismissDialog()
}
