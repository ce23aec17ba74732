/*
 * Sealed set of RBC sub-steps, quick start and timers, which carry no data.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class RBCTarget : AppNavigationEventTarget {
	class QuickStart : RBCTarget()
	class Timers : RBCTarget()
}
