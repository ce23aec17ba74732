/*
 * Wraps a dialog button's click handler so the dialog can dismiss itself with the given action
 * before the wrapped listener runs.
 */
package uk.co.obtenix.mybentley.alertdialog.domain

import android.view.View
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment

class AutoDismissOnClickListener(
    private val alertDialogFragment: AlertDialogFragment,
    private val clickListener: View.OnClickListener?,
    private val isAutoDismissEnabled: Boolean,
    private val dismissAction: AlertDialogFragment.DismissAction
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (isAutoDismissEnabled) {
            alertDialogFragment.dismissWithAction(dismissAction)
        }
        // A null listener still lets the dismissal above happen.
        clickListener?.onClick(view)
    }

}
