/*
 * Pairs an app provider with the bundle taken from it, and compares instances by both values.
 */
package technology.cariad.cat.rhmi.appkit

import technology.cariad.cat.rhmi.app.RhmiAppBundle

/**
 * The bundle defaults to provider.bundle, read once at construction, so later changes to the
 * provider's bundle are not reflected here.
 */
class RhmiLoadedApp(
    val provider: RhmiAppProvider,
    val bundle: RhmiAppBundle = provider.bundle,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RhmiLoadedApp

        if (provider != other.provider) return false
        if (bundle != other.bundle) return false

        return true
    }

    override fun hashCode(): Int {
        var result = provider.hashCode()
        result = 31 * result + bundle.hashCode()
        return result
    }

    override fun toString() =
        RhmiLoadedApp::class.java.simpleName + " (${bundle.bundleUri})"

}
