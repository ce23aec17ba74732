/*
 * Holds an address string, its resolved form and when it was last accessed.
 */
package uk.co.obtenix.mybentley.navigation.address.data.model

import java.time.Instant

import technology.cariad.cat.geokit.ResolvedAddress

data class Address(
    val address: String,
    val resolvedAddress: ResolvedAddress,
    val lastAccess: Instant,
)
