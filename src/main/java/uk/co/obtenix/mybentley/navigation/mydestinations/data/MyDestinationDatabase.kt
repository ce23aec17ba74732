/*
 * Room database, at schema version 1, that holds the Google, other and POI-sync destination tables
 * and exposes one DAO accessor per table.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination

@Database(
    entities = [
        GoogleDestination::class,
        OtherDestination::class,
        PoiSyncDestination::class
    ],
    version = 1
)
/**
 * Registers MyDestinationConverter so Location-typed entity fields can be stored as text columns.
 */
@TypeConverters(MyDestinationConverter::class)
abstract class MyDestinationDatabase: RoomDatabase() {
    abstract fun googleDao(): GoogleMyDestinationDao
    abstract fun otherDao(): OtherMyDestinationDao
    abstract fun poiSyncDao(): PoiSyncDestinationDao
}
