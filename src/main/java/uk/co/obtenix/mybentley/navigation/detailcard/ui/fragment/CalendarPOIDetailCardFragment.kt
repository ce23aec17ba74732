/*
 * Shows a calendar point of interest's start date in the shared card's details text view, and is
 * created through newInstance with its view model already set.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment

import android.text.format.DateUtils
import android.widget.TextView
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.navigation.poi.data.model.CalendarPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel

open class CalendarPOIDetailCardFragment<T : POIViewModel> : POIDetailCardFragment<T>() {

    val pointOfInterest: PointOfInterest
        get() = (viewModel as POIViewModel).pointOfInterest

    /**
     * Only calendar points bind the view. For any other point the text view is left untouched.
     */
    override fun bindSpecificDetails(textView: TextView) {
        if (pointOfInterest is CalendarPointOfInterest) {
            // The lambda ignores the loadable's value and always builds the text from
            // startDateTime, so the loadable only decides when the text is set.
            textView.bindText(
                viewLifecycleOwner,
                detailsBindable
            ) { view, _ ->
                formatDateTimeText(view as TextView)
            }
        }
    }

    /**
     * Weekday, numeric date and year are shown. No time is shown because FORMAT_SHOW_TIME is not
     * set. Field order and separators follow the device locale.
     */
    private fun formatDateTimeText(textView: TextView): CharSequence {
        val flags = DateUtils.FORMAT_SHOW_WEEKDAY or
            DateUtils.FORMAT_SHOW_YEAR or
            DateUtils.FORMAT_SHOW_DATE or
            DateUtils.FORMAT_NUMERIC_DATE
        return DateUtils.formatDateTime(textView.context,
            (pointOfInterest as CalendarPointOfInterest).startDateTime.toInstant().toEpochMilli(),
            flags)
    }

    companion object {
        /**
         * Sets the view model before the fragment is attached, so pointOfInterest can be read when
         * the view is bound.
         */
        fun newInstance(viewModel: POIViewModel): CalendarPOIDetailCardFragment<POIViewModel> {
            val fragment = CalendarPOIDetailCardFragment<POIViewModel>()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
