/*
 * Base of the destination sync service: whether sync is available, and connecting to and
 * disconnecting from the sync backend.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import de.ixmevex.bindables.ValueBindable

abstract class BasePoiSyncService {
    abstract val syncAvailableBindable: ValueBindable<Boolean>

    abstract fun connect()

    abstract fun disconnect()

    abstract fun isConnected(): Boolean
}
