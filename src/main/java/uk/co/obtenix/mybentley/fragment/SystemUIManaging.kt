/*
 * Declares the status bar and secure window contract that screens expose. requestStatusBarColor
 * defaults its argument to null, and implementers resolve that through isDarkStatusBarRequired.
 */
package uk.co.obtenix.mybentley.fragment

interface SystemUIManaging {
    /**
     * if `true` ensures a dark status bar background
     * *regardless* of the requested status bar background
     */
    val isDarkStatusBarRequired: Boolean

    /**
     * Turns status bar icons light/dark
     * @param background StatusBarBackground - if [isDarkStatusBarRequired]
     * background is set to [StatusBarBackground.DARK], otherwise if null to
     * [StatusBarBackground.LIGHT]
     */
    fun requestStatusBarColor(background: StatusBarBackground? = null)

    /**
     * Sets or clears the secure flag of the window
     * @param isSecure Boolean
     */
    fun setSecure(isSecure: Boolean)
}
