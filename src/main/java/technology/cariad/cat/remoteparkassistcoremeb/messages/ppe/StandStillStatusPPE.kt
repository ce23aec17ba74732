/*
 * The PPE standstill flags: standstill, the request for P or the electric parking brake, and their vehicle-motion states.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

data class StandStillStatusPPE(
    val standStill: Boolean = false,
    val request_P_EPB: Boolean = false,
    val vmm_P: Boolean = false,
    val vmm_EPB: Boolean = false
)
