/*
 * Car remote target with no further step or data.
 */
package uk.co.obtenix.mybentley.common.domain

class RPA : CarRemoteTarget()
