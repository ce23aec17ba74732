/*
 * Models a vehicle's BLE app as a bindable advertisement state that is missing, present with typed
 * data, pairing active or play protection, plus a clear operation.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.MutableBindable

interface BluetoothApp<AdvertisementData> {
    /**
     * Only Present carries data; the other three cases hold none and print a fixed name from
     * toString.
     */
    sealed class Advertisement<AdvertisementData> {
        class Missing<AdvertisementData> : Advertisement<AdvertisementData>() {
            override fun toString(): String = "Missing"
        }

        class Present<AdvertisementData>(
            val advertisementData: AdvertisementData,
        ) : Advertisement<AdvertisementData>() {
            override fun toString(): String = "Present(data='$advertisementData')"
        }

        class PairingActive<AdvertisementData> : Advertisement<AdvertisementData>() {
            override fun toString(): String = "PairingActive"
        }

        class PlayProtection<AdvertisementData> : Advertisement<AdvertisementData>() {
            override fun toString(): String = "PlayProtection"
        }
    }

    val advertisements: MutableBindable<Advertisement<AdvertisementData>>

    fun clear()
}
