/*
 * Selection hooks for bottom-navigation fragments; both default to no-ops, so implementers
 * override only what they need.
 */
package uk.co.obtenix.mybentley.bottomnavigation.ui

interface BottomNavigationFragmentCallbacks {

    fun onSelected() = Unit

    fun onDeselected() = Unit

}
