/*
 * Decides whether a refresh runs; a skip carries its reason, and forCondition maps true to
 * Refresh.
 */
package uk.co.obtenix.mybentley.util.loadables

sealed class ConditionResult {
    object Refresh : ConditionResult()

    class Skip(val reason: String) : ConditionResult()

    companion object {
        fun forCondition(skipReason: String, condition: Boolean): ConditionResult {
            return if (condition) Refresh else Skip(skipReason)
        }
    }
}
