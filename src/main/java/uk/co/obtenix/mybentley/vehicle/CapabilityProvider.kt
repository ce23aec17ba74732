/*
 * Contract for a bindable capability source that reports its last load time and returns an error,
 * or null, from a load.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bindables.Bindable
import java.time.Instant
import uk.co.obtenix.mybentley.errorhandling.CapabilitiesError

interface CapabilityProvider<ResultType : Any?> : Bindable {
    val lastUpdated: Instant?

    suspend fun loadCapabilities(): CapabilitiesError?
}
