/*
 * Exposes one read-only bundle property, and each implementer decides how that bundle is produced.
 */
package technology.cariad.cat.rhmi.appkit

import technology.cariad.cat.rhmi.app.RhmiAppBundle

/**
 * Abstraction to offer the RhmiAppBundle in a callback way to the RhmiAppsManager.
 */
interface RhmiAppProvider {
    val bundle: RhmiAppBundle
}
