/*
 * Car remote target whose next defaults to null when no RBCTarget is given.
 */
package uk.co.obtenix.mybentley.common.domain

class RBC(val next: RBCTarget? = null) : CarRemoteTarget()
