/*
 * Tracks whether BLE information exists and whether it is current, as a sealed class with three
 * cases. Only Available and Outdated carry a BLEInformation; NotAvailable leaves the shared
 * property at its null default. serialize stores the case's simple class name under "type" next to
 * the information. fromJson switches on that string, so the case names act as the stored format.
 */
package technology.cariad.cat.bleident

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * The state keeping track of the current BLE Information
 */
sealed class BLEInformationState : JSONSerializable {

    /**
     * Some [BLEInformation] are available
     *
     * @property bleInformation the available [BLEInformation]
     */
    internal class Available(
        override val bleInformation: BLEInformation
    ) : BLEInformationState() {

        /**
         * Equal only to another Available with equal information; an Outdated with the same
         * information is never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Available) return false

            if (bleInformation != other.bleInformation) return false

            return true
        }

        /**
         * Uses only the information's hash, so Available and Outdated with the same information
         * hash alike while remaining unequal.
         */
        override fun hashCode(): Int {
            return bleInformation.hashCode()
        }

        override fun toString(): String {
            return "Available(bleInformation=$bleInformation)"
        }
    }

    /**
     * No [BLEInformation] are available
     */
    internal object NotAvailable : BLEInformationState() {

        /**
         * Returns a fixed string, since the object has no fields to print.
         */
        override fun toString(): String {
            return "BLEInformationState\$NotAvailable"
        }
    }

    /**
     * Some [BLEInformation] are available but are marked to be outdated and should be updated
     *
     * @property bleInformation the outdated [BLEInformation]
     */
    internal class Outdated(
        override val bleInformation: BLEInformation
    ) : BLEInformationState() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Outdated) return false

            if (bleInformation != other.bleInformation) return false

            return true
        }

        override fun hashCode(): Int {
            return bleInformation.hashCode()
        }

        override fun toString(): String {
            return "Outdated(bleInformation=$bleInformation)"
        }
    }

    /**
     * The simple class name yields "Available", "NotAvailable" or "Outdated". For NotAvailable,
     * bleInformation is null and is passed to the omit-null variant.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(
                string = this::class.java.simpleName,
                key = "type"
            ).putSerializableOmitNull(
                serializable = this.bleInformation,
                key = "bleInformation"
            )
    }

    /**
     * Defaults to null; only Available and Outdated override it with a non-null value.
     */
    internal open val bleInformation: BLEInformation? = null

    internal companion object : JSONInstantiator<BLEInformationState> {
        override fun fromJson(jsonObject: JSONObject): BLEInformationState {
            // Matches the stored "type" against the current simple class names, so renaming a case
            // changes which stored JSON can be read. Any other string throws JSONException.
            return when (val type = jsonObject.getStringPath("type")) {
                Available::class.java.simpleName -> {
                    Available(jsonObject.getObjectInstantiated(BLEInformation, "bleInformation"))
                }

                NotAvailable::class.java.simpleName -> {
                    NotAvailable
                }

                Outdated::class.java.simpleName -> {
                    Outdated(jsonObject.getObjectInstantiated(BLEInformation, "bleInformation"))
                }

                else -> throw JSONException("$type is no valid BLEInformationState")
            }
        }
    }

}
