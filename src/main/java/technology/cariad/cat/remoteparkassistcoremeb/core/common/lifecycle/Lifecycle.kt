/*
 * The app's lifecycle as the park-assist core sees it.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle

enum class Lifecycle {
    UNDEFINED,
    IN_FOREGROUND,
    IN_BACKGROUND,
    NOT_ACTIVE,
    TERMINATED
}
