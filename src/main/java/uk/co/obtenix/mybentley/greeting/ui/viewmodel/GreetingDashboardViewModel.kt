/*
 * Supplies the greeting card's text and weather-toggle state. Each getter reads the clock or the
 * preference at the moment it is called and stores nothing. The greeting picks a string by the
 * current day time frame and fills in the user's first name. The formatted date uses the long
 * format with the weekday.
 */
package uk.co.obtenix.mybentley.greeting.ui.viewmodel

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class GreetingDashboardViewModel(
    private val userAccountViewModel: UserAccountViewModel
) : DashboardModuleViewModel() {

    companion object Initializer {
        /**
         * Returns null only when userAccountViewModel is null. vehicleViewModel has no effect on
         * the result.
         */
        fun createViewModel(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): GreetingDashboardViewModel? =
            userAccountViewModel?.let { GreetingDashboardViewModel(userAccountViewModel) }
    }

    /**
     * The current time is read on every call, so calling it again after midnight gives the new
     * date.
     */
    fun getFormattedDate(): String =
        AppDateUtils.formatDateTime(
            dateTime = nowOffsetDateTime,
            format = AppDateUtils.TimeFormat.LONG_SINGLE_DATE_WITH_WEEKDAY
        )

    /**
     * The frame of the current time picks the string resource, and the first name becomes its
     * format argument. For example, MORNING picks greeting_morning with that name. UNKNOWN falls
     * back to greeting_default.
     */
    fun getGreeting(): String =
        localizedString(
            id = when (AppDateUtils.getDayTimeFrame(nowOffsetDateTime)) {
                AppDateUtils.Companion.DayTimeFrame.MORNING -> R.string.greeting_morning
                AppDateUtils.Companion.DayTimeFrame.AFTERNOON -> R.string.greeting_afternoon
                AppDateUtils.Companion.DayTimeFrame.EVENING -> R.string.greeting_evening
                AppDateUtils.Companion.DayTimeFrame.UNKNOWN -> R.string.greeting_default
            },
            args = arrayOf(userAccountViewModel.firstNameBindable.value)
        )

    /**
     * Reads the debug preference toggle on every call, so a change to the toggle affects only
     * later calls.
     */
    fun shouldShowWeatherIcon(): Boolean = Preferences.Debug.weatherInfoFeatureToggle.value
}
