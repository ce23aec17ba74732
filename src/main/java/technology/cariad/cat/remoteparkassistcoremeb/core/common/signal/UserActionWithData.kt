/*
 * Groups user-action events that carry a payload. TPASelection wraps a chosen TPAManeuver as a
 * UserActionEvent.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver

class UserActionWithData {
    data class TPASelection(val data: TPAManeuver) : UserActionEvent
}
