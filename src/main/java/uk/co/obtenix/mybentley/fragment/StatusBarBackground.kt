/*
 * The background the status bar sits on: a light one needs dark status bar icons, a dark one
 * light icons.
 */
package uk.co.obtenix.mybentley.fragment

enum class StatusBarBackground {
    LIGHT,
    DARK,
}
