/*
 * Maps the SDK's theft alarm reasons one-to-one onto the alert reasons of the DWA view model. The
 * when has no else branch, so every TheftAlarmReason value must be listed here.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

import technology.cariad.cat.mbb.theftalarm.TheftAlarmReason
import uk.co.obtenix.mybentley.theftalarm.dwa.ui.DWAViewModel.Alert

fun TheftAlarmReason.toAlertReason(): Alert.Reason = when (this) {
    TheftAlarmReason.INTERIOR -> Alert.Reason.INTERIOR
    TheftAlarmReason.EXTERIOR -> Alert.Reason.EXTERIOR
    TheftAlarmReason.MOVEMENT -> Alert.Reason.MOVEMENT
    TheftAlarmReason.TRAILER -> Alert.Reason.TRAILER
    TheftAlarmReason.UNKNOWN -> Alert.Reason.UNKNOWN
}
