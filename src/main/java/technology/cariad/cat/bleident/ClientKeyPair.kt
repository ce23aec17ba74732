/*
 * Holds a device's key pair together with the clientID and userID it belongs to, and converts it
 * to and from org.json objects for storage. serialize writes the keys clientID, userID and
 * keypair, and fromJson reads the same three back, so the two must change together. The key pair
 * itself is encoded by its own serialize and decoded by the supplied KeyPairProvider.
 */
package technology.cariad.cat.bleident

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Key pair of a device together with the userID used.
 */
internal class ClientKeyPair(
    val clientID: String,
    val userID: String,
    val keyPair: BLEIdent.KeyPair
) : JSONSerializable {

    /**
     * Equality is by value over all three fields, and the keyPair comparison relies on the KeyPair
     * type's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientKeyPair) return false

        if (clientID != other.clientID) return false
        if (userID != other.userID) return false
        if (keyPair != other.keyPair) return false

        return true
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so pairs that are
     * equal also hash equally.
     */
    override fun hashCode(): Int {
        var result = clientID.hashCode()
        result = 31 * result + userID.hashCode()
        result = 31 * result + keyPair.hashCode()
        return result
    }

    override fun toString(): String {
        return "ClientKeyPair(clientID=$clientID, userID=$userID, keypair=$keyPair)"
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(clientID, "clientID")
            .putString(userID, "userID")
            .putSerializable(keyPair, "keypair")
    }

    internal companion object {

        @Suppress("ktlint:standard:no-empty-first-line-in-method-block")
        fun fromJson(keyPairProvider: BLEIdent.KeyPairProvider, jsonObject: JSONObject): ClientKeyPair {
            return ClientKeyPair(
                clientID = jsonObject.getStringPath("clientID"),
                userID = jsonObject.getStringPath("userID"),
                keyPair = keyPairProvider.decodeKeyPair(
                    jsonObject.getObjectPath("keypair")
                )
            )
        }
    }
}
