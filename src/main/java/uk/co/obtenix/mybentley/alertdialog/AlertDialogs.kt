/*
 * Builds dialog descriptions for the app. Most functions return an AlertDialogViewModel that is
 * rendered elsewhere, and they fill in button titles from string resources when the caller gives
 * none. createPhoneNumbersDialog is the exception: it builds a platform AlertDialog directly
 * around a list. createDialogFromResources resolves resource ids and hands off to
 * createErrorDialog, which takes its message from the SDKError rather than from the caller.
 * Default arguments call resolveString, so they are looked up again each time a function is called
 * without them.
 */
package uk.co.obtenix.mybentley.alertdialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment.DismissAction
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.LayoutPhonenumbersDialogBinding
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription
import uk.co.obtenix.mybentley.util.kotlin.resolveString

object AlertDialogs {

    /**
     * Factory method which creates an instance of [AlertDialogViewModel] with preset parameters
     * @param title - the title of the dialog
     * @param message - the message text of the dialog view
     * @param positiveButtonTitle the title of the positive button
     */
    fun createMessageDialog(
        title: String,
        message: String,
        positiveButtonTitle: String = resolveString(R.string.default_positive_button),
    ): AlertDialogViewModel {
        // Only a positive button title is passed, so the view model's own handling of absent
        // buttons and listeners applies to everything else.
        return AlertDialogViewModel(
            title = title,
            message = message,
            positiveButtonTitle = positiveButtonTitle,
        )
    }


    /**
     * Factory method which creates an instance of [AlertDialogViewModel]
     * @param title - the title of the dialog
     * @param message - the message text of the dialog view
     * @param onConfirm - will be called when the positive button was pressed
     */
    fun createConfirmDialog(
        title: String,
        message: String? = null,
        onConfirm: () -> Unit,
    ): AlertDialogViewModel {
        // The positive listener drops the clicked View and just calls onConfirm. No dismiss
        // listener is set, so cancelling calls nothing the caller passed in.
        return AlertDialogViewModel(
            title = title,
            message = message,
            positiveButtonTitle = resolveString(R.string.confirm_positive_button),
            negativeButtonTitle = resolveString(R.string.cancel),
            positiveButtonOnClickListener = { _ -> onConfirm() },
        )
    }

    /**
     * Create an error dialog from string resources
     *
     * @param titleStringResource - string resource id for the dialog title
     * @param error - A reference to the underlying SDKError.
     * @param positiveButtonTitle - string resource id for the positive button title
     * @param negativeButtonText - the text of the negative button
     * @param isDismissable - is the dialog dismissable?
     * @param isCancelable - should the negative button be shown?
     * @param positiveClickListener - listener when the positive button was pressed
     */
    fun createDialogFromResources(
        titleStringResource: Int,
        error: SDKError,
        positiveButtonTitle: Int = R.string.error_positive_button,
        negativeButtonText: String = resolveString(R.string.cancel),
        isDismissable: Boolean = true,
        isCancelable: Boolean = true,
        isAnimated: Boolean = true,
        positiveClickListener: View.OnClickListener?,
        dismissListener: ((DismissAction) -> Unit)?,
    ): AlertDialogViewModel {
        // Only the title and positive button arrive as resource ids. negativeButtonText is already
        // a String and is passed through unchanged, as are the flags and both listeners.
        return createErrorDialog(
            titleString = resolveString(titleStringResource),
            error = error,
            positiveButtonString = resolveString(positiveButtonTitle),
            negativeButtonText = negativeButtonText,
            isDismissable = isDismissable,
            isCancelable = isCancelable,
            isAnimated = isAnimated,
            positiveClickListener = positiveClickListener,
            dismissListener = dismissListener,
        )
    }

    /**
     * Creates an [AlertDialogViewModel] with the given [SDKError].
     *
     * Typically, this is used to display relevant error messages.
     * @param titleString - title of the dialog
     * @param error - A reference to the underlying SDKError.
     * @param positiveButtonString - title of the positive button
     * @param negativeButtonText - text of the negative button
     * @param isDismissable - is the dialog dismissable?
     * @param isCancelable - should the negative button be shown?
     * @param positiveClickListener - listener when the positive button was pressed
     * @param dismissListener - listener which is triggered when the dialog is dismissed
     */
    fun createErrorDialog(
        titleString: String,
        error: SDKError,
        positiveButtonString: String = resolveString(R.string.error_positive_button),
        negativeButtonText: String = resolveString(R.string.cancel),
        isDismissable: Boolean = true,
        isCancelable: Boolean = true,
        isAnimated: Boolean = true,
        positiveClickListener: View.OnClickListener?,
        dismissListener: ((DismissAction) -> Unit)?,
    ): AlertDialogViewModel {
        // isCancelable drives two fields. With false, negativeButtonTitle becomes null and
        // hideNegativeButton becomes true, so negativeButtonText is ignored. With true, the negative
        // button gets negativeButtonText and hideNegativeButton is false. isDismissable is separate
        // and is only copied into isDismissible.
        return AlertDialogViewModel(
            title = titleString,
            message = error.userfacingLocalizedDescription,
            positiveButtonTitle = positiveButtonString,
            negativeButtonTitle = if (isCancelable) negativeButtonText else null,
            isDismissible = isDismissable,
            hideNegativeButton = !isCancelable,
            isAnimated = isAnimated,
            positiveButtonOnClickListener = positiveClickListener,
            dismissListener = dismissListener?.let {
                // A null dismissListener stays null; otherwise it is wrapped so the view model
                // forwards each DismissAction to it.
                AlertDialogViewModel.dismissListener { action ->
                    it.invoke(action)
                }
            },
        )
    }

    fun createPhoneNumbersDialog(
        context: Context?,
        phoneNumberAdapter: BindableAdapter<*>,
        title: Int,
        subTitle: Int,
        onCancelClicked: () -> (Unit)
    ): AlertDialog {
        // The layout is inflated with no parent and attachToRoot false, because the AlertDialog
        // built below becomes the view's host.
        val layout = LayoutPhonenumbersDialogBinding.inflate(LayoutInflater.from(context), null, false)
        layout.message.text = resolveString(title)
        layout.title.text = resolveString(subTitle)

        // setHasFixedSize(true) lets the RecyclerView skip remeasuring itself when the adapter's
        // contents change, and LinearLayoutManager(context) lists the numbers vertically, one per
        // row.
        with(layout.list) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = phoneNumberAdapter
        }

        with(layout.button) {
            setText(R.string.cancel)
            // The button only calls onCancelClicked; nothing here dismisses the dialog, so closing
            // it is left to that callback or to the caller.
            setOnClickListener { onCancelClicked() }
        }

        // The theme wrapper gives the dialog R.style.alertDialogTheme. create() returns the dialog
        // without showing it, so the caller must call show().
        val alertDialog =
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialogTheme))
        alertDialog.setView(layout.root)
        return alertDialog.create()
    }
}
