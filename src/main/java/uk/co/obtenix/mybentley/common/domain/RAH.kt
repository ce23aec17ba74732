/*
 * Car remote target whose optional next step is a RAHTarget.
 */
package uk.co.obtenix.mybentley.common.domain

class RAH(val next: RAHTarget?) : CarRemoteTarget()
