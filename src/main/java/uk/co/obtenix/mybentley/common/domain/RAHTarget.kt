/*
 * Sealed set of RAH sub-steps, quick start and timers, which carry no data.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class RAHTarget : AppNavigationEventTarget {
	class QuickStart : RAHTarget()
	class Timers : RAHTarget()
}
