/*
 * The app's log severities, lowest first; value orders them (VERBOSE 0 .. ERROR 4) for the developer
 * menu's minimum-level filter and its stored log-level setting.
 */
package uk.co.obtenix.mybentley.logging

enum class LogLevel(val value: Int) {
    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4)
}
