/*
 * Wraps a serializable list of PendingRequest values; the generated kotlinx serializer handles
 * encoding, while equality, hash code and text form all follow from the list contents alone.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import kotlinx.serialization.Serializable

@Serializable
class GetPendingRequestsResponse(
    val data: List<PendingRequest>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetPendingRequestsResponse) return false
        if (data != other.data) return false
        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "GetPendingRequestsResponse(data=$data)"
    }
}
