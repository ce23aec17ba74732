/*
 * Extends Refreshable with a nullable instant of the last update.
 */
package uk.co.obtenix.mybentley.util.loadables

import java.time.Instant

interface RefreshableWithDate : Refreshable {
    val lastUpdated: Instant?
}
