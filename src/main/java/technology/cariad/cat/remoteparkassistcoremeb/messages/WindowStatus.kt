/*
 * Classifies a raw window position value as closed, open with a fraction, or invalid.
 * toWindowStatus divides the value by the completely-open value and reports anything outside 0 to
 * 1 as Invalid. An exact 0 is Closed, and everything else in range, including exactly 1, is Open
 * with that fraction. Every variant keeps the raw number in originalValue.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

sealed class WindowStatus(internal val originalValue: Int) {

    @ConsistentCopyVisibility
    data class Open internal constructor(
        private val payloadValue: Int,
        val percentage: Float,
    ) : WindowStatus(payloadValue)

    @ConsistentCopyVisibility
    data class Closed internal constructor(
        private val payloadValue: Int = 0,
    ) : WindowStatus(payloadValue)

    @ConsistentCopyVisibility
    data class Invalid internal constructor(
        private val payloadValue: Int,
    ) : WindowStatus(payloadValue)

    companion object {

        private const val WINDOW_STATE_COMPLETELY_OPEN_VALUE = 200

        private const val WINDOW_STATE_CLOSED_PERCENTAGE = 0f

        private const val WINDOW_STATE_OPEN_PERCENTAGE = 1f

        fun Int.toWindowStatus(completelyOpenValue: Int = WINDOW_STATE_COMPLETELY_OPEN_VALUE): WindowStatus {
            // Float division keeps fractions. Integer division would turn 100 / 200 into 0 and
            // wrongly report Closed.
            val windowOpenPercentage = (this / completelyOpenValue.toFloat())

            // With the default 200: 100 gives 0.5 and Open, 200 gives 1.0 and Open, 250 gives 1.25
            // and is Invalid, and -10 gives -0.05 and is Invalid.
            if (windowOpenPercentage < WINDOW_STATE_CLOSED_PERCENTAGE || windowOpenPercentage > WINDOW_STATE_OPEN_PERCENTAGE) {
                return Invalid(this)
            }

            // Only a fraction of exactly 0, which comes from a raw value of 0, is Closed.
            return when (windowOpenPercentage) {
                WINDOW_STATE_CLOSED_PERCENTAGE -> Closed(this)
                else -> Open(this, windowOpenPercentage)
            }
        }
    }
}
