/*
 * A single-method callback contract whose implementers return a Boolean from onBackPressed.
 */
package uk.co.obtenix.mybentley.common.listener

public fun interface OnBackPressedListener {
    public fun onBackPressed(): Boolean
}
