/*
 * Implements the destinations repository over a local database with three tables, reached through
 * googleDao, otherDao and poiSyncDao and picked by the concrete Destination subtype in each when
 * branch. Database work runs through execute, which turns an SQLiteException into a
 * DBOperationFailed failure. getFavorites and getLastDestinations answer NotSupported without
 * touching the database. Calls run on the caller's thread, except the existence check, which
 * blocks while it runs on the IO dispatcher; addFavorite runs that check before inserting.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.repository

import android.database.sqlite.SQLiteException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.mydestinations.MyDestination
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getResultOrNull

import uk.co.obtenix.mybentley.navigation.mydestinations.data.MyDestinationDatabase
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.RHMIDestination

/**
 * The database passed in is used for every call; the class keeps no other state.
 */
internal class RHMIMyDestinationsRepository(private val database: MyDestinationDatabase): MyDestinationsRepository {

    override fun hasDestinations(): Result<Boolean, SDKError> {
        return execute {
            // True when the Google or the other table holds at least one row; poi sync
            // rows are not counted.
            Success(database.googleDao().count() > 0 || database.otherDao().count() > 0)
        }
    }

    override fun removeFavorite(destination: Destination): Result<Boolean, SDKError> {
        return execute {
            Success(
                when (destination) {
                    is GoogleDestination -> {
                        val rowId = destination.rowId
                        // With a row id the destination is deleted as an entity; without one it is
                        // matched by place id. Each branch yields true when at least one row was
                        // deleted.
                        if (rowId != null) {
                            database.googleDao().delete(destination) > 0
                        } else {
                            database.googleDao().deleteByPlaceId(placeId = destination.placeId) > 0
                        }
                    }
                    is OtherDestination -> {
                        val rowId = destination.rowId
                        // Same rule as the Google branch, falling back to the unique id when there
                        // is no row id.
                        if (rowId != null) {
                            database.otherDao().delete(destination) > 0
                        } else {
                            database.otherDao().deleteByUniqueId(uniqueID = destination.uniqueId) > 0
                        }
                    }
                    is PoiSyncDestination -> {
                        // The row id is not consulted here; poi sync rows are always deleted by
                        // unique id.
                        database.poiSyncDao().deleteByUniqueId(uniqueID = destination.uniqueId) > 0
                    }
                }
            )
        }
    }

    override fun getDestinationById(id: String): Result<RHMIDestination?, SDKError> {
        return execute {
            var destination: RHMIDestination? = null
            // The id is the type's raw value, an underscore and a row id, and the text after the
            // first underscore is parsed as a Long; a suffix that isn't numeric throws
            // NumberFormatException, which execute does not catch. An id with neither prefix gives
            // Success(null), so poi sync destinations are never found here.
            if (id.startsWith(MyDestination.Type.GooglePlace.value)) {
                val rowId = id.substringAfter("_")
                destination = database.googleDao().findByRowId(id = rowId.toLong())
            } else if (id.startsWith(MyDestination.Type.Custom.value)) {
                val rowId = id.substringAfter("_")
                destination = database.otherDao().getById(id = rowId.toLong())
            }
            Success(destination)
        }
    }

    override fun removeLastDestination(destination: Destination): Result<Boolean, SDKError> {
        return execute {
            // Only poi sync destinations can be removed; the other two kinds fail with
            // NotSupported and no database call.
            when (destination) {
                is GoogleDestination, is OtherDestination -> {
                    Failure(MyDestinationsError.NotSupported("removeLastDestination is not supported on RHMI Vehicles"))
                }
                is PoiSyncDestination -> {
                    Success(database.poiSyncDao().deleteByUniqueId(uniqueID = destination.uniqueId) > 0)
                }
            }
        }
    }

    override fun getLastDestinations(): Result<List<Destination>, SDKError> {
        // Always fails, with no database access.
        return Failure(MyDestinationsError.NotSupported("getLastDestinations is not supported on RHMI Vehicles"))
    }

    override fun getAllDestinations(): Result<List<Destination>, SDKError> {
        return execute {
            val googleDestinations = database.googleDao().getAll()
            val otherDestinations = database.otherDao().getAll()
            // Google rows come first, then other rows; poi sync rows are left out.
            Success(googleDestinations + otherDestinations)
        }
    }

    override fun getFavorites(): Result<List<Destination>, SDKError> {
        return Failure(MyDestinationsError.NotSupported("getFavorites is not supported on RHMI Vehicles"))
    }

    override fun addFavorite(destination: Destination): Result<Destination?, SDKError> {
        return execute {
            // Running the check first makes a duplicate come back as DestinationAlreadyExists
            // instead of being inserted. Only a check read as true blocks the insert, so any other
            // outcome lets it go ahead.
            val isDestination = checkIfDestinationExists(destination)
            if (isDestination.getResultOrNull() == true) {
                Failure(MyDestinationsError.DestinationAlreadyExists)
            } else {
                when (destination) {
                    is GoogleDestination -> {
                        database.googleDao().insert(destination)
                        // The row is read back by place id after the insert, so the caller gets
                        // the stored row, or null if the lookup finds none.
                        Success(database.googleDao().findByPlaceId(destination.placeId))
                    }
                    is OtherDestination -> {
                        database.otherDao().insert(destination)
                        Success(database.otherDao().getByUniqueId(uniqueId = destination.uniqueId))
                    }
                    is PoiSyncDestination -> {
                        database.poiSyncDao().insert(destination)
                        Success(database.poiSyncDao().getByUniqueId(uniqueId = destination.uniqueId))
                    }
                }
            }
        }
    }

    override fun removeFavorites(destination: Destination): Result<Boolean, SDKError> {
        return execute {
            // Same shape as removeLastDestination: only poi sync destinations are deleted, by
            // unique id, and the rest fail with NotSupported.
            when (destination) {
                is GoogleDestination, is OtherDestination -> {
                    Failure(MyDestinationsError.NotSupported("removeFavorites is not supported on RHMI Vehicles"))
                }
                is PoiSyncDestination -> {
                    Success(database.poiSyncDao().deleteByUniqueId(uniqueID = destination.uniqueId) > 0)
                }
            }
        }
    }

    // Blocks the caller until the lookup has run on the IO dispatcher.
    fun checkIfDestinationExists(destination: Destination): Result<Boolean, SDKError> {
        return runBlocking(Dispatchers.IO) {
            withContext(context = Dispatchers.IO) {
                // This execute turns an SQLiteException from the lookup into a Failure, so
                // addFavorite gets a failed result instead of an exception.
                execute {
                    Success(
                        when (destination) {
                            is GoogleDestination -> {
                                database.googleDao().existsByPlaceId(placeId = destination.placeId)
                            }
                            is OtherDestination -> {
                                database.otherDao().existsById(id = destination.uniqueId)
                            }
                            is PoiSyncDestination -> {
                                database.poiSyncDao().existsByUniqueId(id = destination.uniqueId)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Only SQLiteException is caught, logged and wrapped as DBOperationFailed, and any other
     * exception reaches the caller. A Failure returned by the action passes through unchanged.
     */
    private fun <T> execute(action: () -> Result<T, SDKError>): Result<T, SDKError> {
        return try {
            action()
        } catch (exception: SQLiteException) {
            L.logError(exception) { "Failed to execute database action." }
            Failure(MyDestinationsError.DBOperationFailed(exception))
        }
    }

}
