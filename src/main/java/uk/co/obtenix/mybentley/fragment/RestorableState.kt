/*
 * saveTo writes this state into a RetainingBundle under key, and restoreFrom reads it back from
 * there.
 */
package uk.co.obtenix.mybentley.fragment

/**
 * An interface that describes an object that has the ability to save and restore state via a
 * [RetainingBundle].
 */
interface RestorableState {
    fun saveTo(bundle: RetainingBundle)
    fun restoreFrom(bundle: RetainingBundle)

    val key: String
}
