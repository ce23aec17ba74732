/*
 * Contract for storing, listing and removing saved destinations, where every operation hands back
 * a Result holding either its value or an SDKError. Callers check the Result instead of catching
 * exceptions, and an implementation may answer any operation with a failure.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.repository

import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.RHMIDestination

interface MyDestinationsRepository {

    fun addFavorite(destination: Destination): Result<Destination?, SDKError>

    fun removeFavorites(destination: Destination): Result<Boolean, SDKError>

    fun getFavorites(): Result<List<Destination>, SDKError>

    fun getAllDestinations(): Result<List<Destination>, SDKError>

    fun getLastDestinations(): Result<List<Destination>, SDKError>

    fun removeLastDestination(destination: Destination): Result<Boolean, SDKError>

    /**
     * The success value is nullable, so a lookup can succeed without finding any destination.
     */
    fun getDestinationById(id: String): Result<Destination?, SDKError>

    /**
     * Has the same signature as removeFavorites but is a separate member, so implementations can
     * treat the two differently.
     */
    fun removeFavorite(destination: Destination): Result<Boolean, SDKError>

    fun hasDestinations(): Result<Boolean, SDKError>

}
