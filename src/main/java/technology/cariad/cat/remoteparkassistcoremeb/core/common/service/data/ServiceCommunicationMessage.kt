/*
 * Holds one outgoing message of payload bytes, destination address, priority and a queuing flag,
 * and gives it value semantics by hand, because a data class would compare the ByteArray by
 * reference.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data

class ServiceCommunicationMessage(
    private val payload: ByteArray,
    private val address: Long,
    private val priority: Byte,
    private val requiresQueuing: Boolean
) {
    /**
     * The componentN operators allow destructuring as val (payload, address, priority, queuing) =
     * message, in constructor order.
     */
    operator fun component1(): ByteArray {
        return payload
    }

    operator fun component2(): Long {
        return address
    }

    operator fun component3(): Byte {
        return priority
    }

    operator fun component4(): Boolean {
        return requiresQueuing
    }

    fun isQueuing(): Boolean {
        return requiresQueuing
    }

    fun getDestination(): Long {
        return this.address
    }

    /**
     * Returns the internal array itself, so writing to it changes this message's bytes and its
     * hash code.
     */
    fun getPayloadData(): ByteArray {
        return this.payload
    }

    fun getPriorityValue(): Byte {
        return this.priority
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // requiresQueuing is deliberately not part of the equality check
        if (javaClass != other?.javaClass) {
            return false
        }

        other as ServiceCommunicationMessage

        // contentEquals compares the bytes, so two messages built from separate but identical
        // arrays are equal.
        if (!payload.contentEquals(other.payload)) {
            return false
        }
        if (address != other.address) {
            return false
        }
        if (priority != other.priority) {
            return false
        }

        return true
    }

    /**
     * Hashes exactly the three fields equals compares, so equal messages always get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = payload.contentHashCode()
        result = 31 * result + address.hashCode()
        // The Byte priority is widened to Int before adding, so a priority of -1 adds -1.
        result = 31 * result + priority
        return result
    }

    override fun toString(): String {
        // contentToString prints the bytes, for example [1, 2], instead of the array's identity.
        return "ServiceCommunicationMessage(payload=${payload.contentToString()}, address=$address, priority=$priority, requiresQueuing=$requiresQueuing)"
    }

}
