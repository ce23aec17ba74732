package uk.co.obtenix.mybentley.fragment

/**
 * An interface that describes behaviour for a fragment in the navigation stack.
 */
interface NavigationStackEntry {
    /**
     * Called when the fragment becomes active in the navigation stack.
     *
     * @param active True if active, otherwise false.
     */
    fun setActive(active: Boolean)
}
