/*
 * One theft alarm alert as the details list and the car remote tile show it: the reason, with
 * the text the user reads for it, and the date the car reported the alert. The DWA reasons keep
 * their names; the vehicle-tracking states (attendance, alarm, theft) are reasons too.
 */
package uk.co.obtenix.mybentley.theftalarm.ui.viewmodel

import androidx.annotation.StringRes
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.dwa.ui.DWAViewModel
import uk.co.obtenix.mybentley.util.kotlin.getStringResource

class TheftAlarmAlertViewModel(alert: DWAViewModel.Alert) {

    enum class Reason(@StringRes private val textRes: Int) {
        ATTENDANCE(R.string.theft_alarm_reason_attendance),
        ALARM(R.string.theft_alarm_reason_alarm),
        THEFT(R.string.theft_alarm_reason_theft),
        INTERIOR(R.string.dwa_alarm_reason_interior),
        EXTERIOR(R.string.dwa_alarm_reason_exterior),
        TRAILER(R.string.dwa_alarm_reason_trailer),
        UNKNOWN(R.string.dwa_alarm_reason_unknown),
        MOVEMENT(R.string.dwa_alarm_reason_movement);

        val text: String
            get() = getStringResource(textRes)
    }

    /**
     * An alert never changes once reported, so both values are constant.
     */
    val reason: ValueBindable<Reason> = constantBindable(value = Reason.valueOf(alert.reason.name))

    val alertDate: ValueBindable<OffsetDateTime> = constantBindable(value = alert.timestamp)
}
