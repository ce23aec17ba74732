/*
 * Implements MyDestinationsRepository on top of a PoiSyncService by tying each list to a Tag.Type.
 * receivedDestination holds all destinations and addFavorite's saves (a place sent to the car),
 * lastDestination holds recent ones, and hereFavoritePlaces holds favourites and the default save
 * (a place saved as a favourite). Every call except deleteAll goes through the
 * private connected wrapper. That wrapper checks isConnected and, when the service is not
 * connected, returns a NoConnection failure without calling it. When connected, the suspend
 * service call runs inside runBlocking, so each method blocks its caller until the service
 * answers.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import technology.cariad.cat.hereconnector.Tag
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.MyDestinationsRepository

/**
 * Repository for retrieving and manipulating destination data through a [PoiSyncService].
 */
class PoiSyncRepository(private val connector: PoiSyncService) : MyDestinationsRepository {
  override fun getAllDestinations(): Result<List<Destination>, SDKError> =
    getLocations(Tag.Type.RECEIVED_DESTINATION)

  override fun getLastDestinations(): Result<List<Destination>, SDKError> =
    getLocations(Tag.Type.LAST_DESTINATION)

  override fun removeLastDestination(destination: Destination): Result<Boolean, SDKError> =
    removeLocation(destination, Tag.Type.LAST_DESTINATION)

  override fun addFavorite(destination: Destination): Result<Destination, SDKError> =
    saveLocations(Tag.Type.RECEIVED_DESTINATION, destination)

  override fun getFavorites(): Result<List<Destination>, SDKError> =
    getLocations(Tag.Type.FAVORITE_PLACES)

  override fun removeFavorites(destination: Destination): Result<Boolean, SDKError> =
    removeLocation(destination, Tag.Type.RECEIVED_DESTINATION)

  override fun removeFavorite(destination: Destination): Result<Boolean, SDKError> =
    removeLocation(destination, Tag.Type.FAVORITE_PLACES)

  /**
   * Fails every time, before any connection check or service call.
   */
  override fun hasDestinations(): Result<Boolean, SDKError> =
    Failure(PoiSyncConnectorError.NotSupported("deleteAll() is not supported by Here"))

  /**
   * Looks up a single destination by id, with no Tag.Type filter.
   */
  override fun getDestinationById(id: String): Result<Destination, SDKError> =
    connector.connected { connector.getLocationById(id) }

  /**
   * Runs [block] blocking on a coroutine dispatcher when the service is connected,
   * otherwise fails with [PoiSyncConnectorError.NoConnection].
   */
  private fun <T> PoiSyncService.connected(block: suspend () -> Result<T, SDKError>): Result<T, SDKError> {
    // The connection is checked once, before the block starts, and not again while it runs.
    if (isConnected()) {
      // runBlocking turns the suspend block into a plain call, and the service's Result, success
      // or failure, is passed back unchanged.
      return runBlocking(Dispatchers.IO) {
        withContext(Dispatchers.IO) {
          block()
        }
      }
    }
    // This failure comes only from the connection check, never from the service.
    return Failure(PoiSyncConnectorError.NoConnection())
  }

  private fun getLocations(type: Tag.Type): Result<List<Destination>, SDKError> {
    return connector.connected {
      connector.loadLocations(type)
    }
  }

  private fun removeLocation(destination: Destination, type: Tag.Type): Result<Boolean, SDKError> {
    return connector.connected {
      connector.deleteLocation(destination, type)
    }
  }

  /**
   * Public, yet not part of the overridden interface. It saves into the same hereFavoritePlaces
   * list that getFavorites reads.
   */
  fun saveDefault(destination: Destination): Result<Destination, SDKError> =
    saveLocations(Tag.Type.FAVORITE_PLACES, destination)

  fun saveLastDestination(destination: Destination): Result<Destination, SDKError> =
    saveLocations(Tag.Type.LAST_DESTINATION, destination)

  private fun saveLocations(type: Tag.Type, destination: Destination): Result<Destination, SDKError> {
    return connector.connected {
      connector.saveLocation(type, destination)
    }
  }
}
