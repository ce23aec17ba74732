/*
 * Developer-menu override of the remote park assist device check: Automatic compares the device
 * with the allowed models, Compatible and Incompatible force the answer.
 */
package uk.co.obtenix.mybentley.gem.testing.remoteparkassist

enum class RPADeviceCompatibility {
    Automatic,
    Compatible,
    Incompatible
}
