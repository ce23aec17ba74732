/*
 * Models the states of a pending action. Constructing Failed or FinishedSuccessfully calls a
 * UserFeedbackManager hook at once, so creating these instances has a side effect.
 */
package uk.co.obtenix.mybentley.common.service.data

import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.UserFeedbackManager

/**
 * Represents the state of a pending action.
 */
sealed class PendingActionStatus {
    data object InProgress : PendingActionStatus()
    class Failed(val error: PendingActionError) : PendingActionStatus() {
        init {
            UserFeedbackManager.registerNegativeImpression()
        }
    }

    class FinishedSuccessfully : PendingActionStatus() {
        init {
            UserFeedbackManager.registerPositiveImpression()
        }

        /**
         * Identity equality makes every success instance distinct, so two successive successes
         * never compare equal.
         */
        override fun equals(other: Any?): Boolean = this === other

        override fun hashCode(): Int = System.identityHashCode(this)
    }


}
