/*
 * Sealed set of RPC sub-steps, quick start and timers, which carry no data.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class RPCTarget : AppNavigationEventTarget {
	class QuickStart : RPCTarget()
	class Timers : RPCTarget()
}
