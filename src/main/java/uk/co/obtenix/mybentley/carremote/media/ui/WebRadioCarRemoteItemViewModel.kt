/*
 * Describes a web radio tile for the car remote screen. Tapping it asks for confirmation before an
 * external site is opened in the browser. All shown values (icon, subtitle, popover, status, and
 * the enabled and hidden flags) are fixed when the object is built. The click action builds an
 * alert dialog and hands it to whatever presenter the getter supplies at that moment. The dialog's
 * positive button then opens the site through the shared presenter.
 */
package uk.co.obtenix.mybentley.carremote.media.ui

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PopoverInfo
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.openUrlInBrowser

class WebRadioCarRemoteItemViewModel(private val uiPresentingGetter: () -> UIPresenting?) :
    CarRemoteItemViewModel(
        uiPresentingGetter
    ) {
    /**
     * This is the target address for the positive dialog button. It is passed to the browser
     * helper together with the presenter resolved by the base class.
     */
    private val siteUrl = "https://www.audials.com"

    override val fragment: Fragment? = null

    override val icon: Drawable? =
        ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, R.drawable.ic_web_radio)

    override val subtitle: String
        get() = getStringWithArgs(R.string.web_radio_subtitle)

    /**
     * Both flags start false and nothing in this class changes them, so the tile stays enabled and
     * visible.
     */
    override val disabledFlag = valueBindable<Boolean>(value = false)

    override val hiddenFlag = valueBindable<Boolean>(value = false)

    /**
     * The popover is built once with only an icon and a text. Its first two arguments are left
     * null.
     */
    override val popoverInfo: ValueBindable<PopoverInfo?> = valueBindable(
        value = PopoverInfo(
            null,
            null,
            ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, R.drawable.ic_popover_info),
            getStringWithArgs(R.string.popover_info_text)
        )
    )
    /**
     * A tap only shows the confirmation dialog. The browser is opened later, from the dialog's
     * positive button.
     */
    override val clickAction: () -> Unit = {
        showAlertDialog()
    }

    override val statusSummary =
        valueBindable<CarRemoteStatus>(value = CarRemoteStatus.Simple(getStringWithArgs(R.string.web_radio_status)))

    private fun showAlertDialog() {
        val alertDialogViewModel = AlertDialogViewModel(
            title = getStringWithArgs(R.string.web_radio_dialog_title),
            positiveButtonTitle = getStringWithArgs(R.string.dialog_positive_button),
            negativeButtonTitle = getStringWithArgs(R.string.dialog_negative_button),
            positiveButtonOnClickListener = {
                ApplicationContextProvider.applicationContext.openUrlInBrowser(
                    url = siteUrl,
                    uiPresenting = uiPresenting
                )
            }
        )
        // If the getter yields no presenter, the dialog is dropped and the tap has no effect.
        uiPresentingGetter()?.showDialog(alertDialogViewModel)
    }

}
