/*
 * Navigation errors raised when the needed maps app is not installed; both cases are payload-free
 * singletons.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class NavigationError : AppError() {
    object AmapNotInstalled : NavigationError()
    object GoogleMapsNotInstalled : NavigationError()
}
