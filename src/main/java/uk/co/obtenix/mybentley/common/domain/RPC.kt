/*
 * Car remote target whose nullable next must be passed explicitly, with no default.
 */
package uk.co.obtenix.mybentley.common.domain

class RPC(val next: RPCTarget?) : CarRemoteTarget()
