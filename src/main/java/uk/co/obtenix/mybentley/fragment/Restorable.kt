/*
 * Each restorableState delegate calls registerState once, when it is created.
 */
package uk.co.obtenix.mybentley.fragment

/**
 * Interface to describe a fragment that needs to save and restore state.
 */
interface Restorable {
    fun registerState(restorableState: RestorableState)
}
