/*
 * Property delegate that keeps its value in memory and saves the owning service on every write.
 */
package uk.co.obtenix.mybentley.vehicle.services

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedField<T>(private var value: T) : ReadWriteProperty<PersistingService, T> {
    override fun getValue(thisRef: PersistingService, property: KProperty<*>) = value

    override fun setValue(thisRef: PersistingService, property: KProperty<*>, value: T) {
        this.value = value
        // The value is stored before persist runs, so the save sees the new value.
        thisRef.persist()
    }
}
