/*
 * Single-method callback that emitters fire; as a fun interface, lambdas convert to it.
 */
package uk.co.obtenix.mybentley.common.signal

fun interface Signal {

    fun fire()

}
