/*
 * Holds the display settings for an alert dialog: texts, image, hint, three buttons with titles,
 * enabled and hidden flags, click listeners and per-button auto-dismiss, plus a dismiss callback.
 * Title, message and image visibility are fixed once at construction because their inputs are
 * read-only. Button visibility is recomputed on each call because button titles and hide flags
 * stay mutable. The companion builds a DismissListener from a plain lambda.
 */
package uk.co.obtenix.mybentley.alertdialog.viewmodel

import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class AlertDialogViewModel(
    val title: String? = null,
    val message: String? = null,
    val image: Drawable? = null,
    val hint: String? = null,
    var positiveButtonTitle: String? = null,
    var neutralButtonTitle: String? = null,
    var negativeButtonTitle: String? = null,
    hideTitle: Boolean = false,
    hideMessage: Boolean = false,
    hideImage: Boolean = false,
    var hidePositiveButton: Boolean = false,
    var hideNeutralButton: Boolean = false,
    var hideNegativeButton: Boolean = false,
    val positiveButtonEnabled: Boolean = true,
    val neutralButtonEnabled: Boolean = true,
    val negativeButtonEnabled: Boolean = true,
    val isDismissible: Boolean = true,
    val autoDismissEnabledForPositiveButton: Boolean = true,
    val autoDismissEnabledForNeutralButton: Boolean = true,
    val autoDismissEnabledForNegativeButton: Boolean = true,
    val isAnimated: Boolean = true,
    var positiveButtonOnClickListener: View.OnClickListener? = null,
    var neutralButtonOnClickListener: View.OnClickListener? = null,
    var negativeButtonOnClickListener: View.OnClickListener? = null,
    lifecycleListener: LifecycleListener? = null,
    val dismissListener: DismissListener? = null,
    inputDelegate: InputDelegate? = null
) : AndroidViewModel() {
    companion object {
        /**
         * A null callback yields a listener that ignores every dismiss action, so callers can
         * always pass a non-null DismissListener.
         */
        fun dismissListener(callback: ((dismissAction: AlertDialogFragment.DismissAction) -> Unit)?): DismissListener {
            return object : DismissListener {
                override fun onDismiss(dismissAction: AlertDialogFragment.DismissAction) {
                    callback?.invoke(dismissAction)
                }
            }
        }
    }

    // input
    val inputDelegate: InputDelegate? = inputDelegate
    val isInputVisible = inputDelegate != null
    /**
     * A hint made only of spaces counts as no hint.
     */
    val hasHint = hint != null && hint.isNotBlank()

    // texts
    val titleHidden = hideTitle || title == null || title.isBlank()
    /**
     * A section is hidden when its flag is set or its content is null or blank; for example, a
     * message of two spaces hides the message.
     */
    val messageHidden = hideMessage || message == null || message.isBlank()
    val imageHidden = hideImage || image == null

    // buttons
    fun isNegativeButtonHidden() = hideNegativeButton || negativeButtonTitle == null || negativeButtonTitle.isNullOrBlank()
    /**
     * These are evaluated on each call rather than stored, so changing a button title or hide flag
     * after construction takes effect the next time the button is checked.
     */
    fun isNeutralButtonHidden() = hideNeutralButton || neutralButtonTitle == null || neutralButtonTitle.isNullOrBlank()
    fun isPositiveButtonHidden() = hidePositiveButton || positiveButtonTitle == null || positiveButtonTitle.isNullOrBlank()

    // life cycle
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    interface InputDelegate {
    }

    interface DismissListener {
        fun onDismiss(dismissAction: AlertDialogFragment.DismissAction)
    }

    interface LifecycleListener {
    }

}
