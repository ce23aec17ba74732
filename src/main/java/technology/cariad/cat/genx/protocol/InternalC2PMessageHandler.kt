/*
 * Base for internal message handlers. A subclass names its service ID and the exact addresses it
 * accepts. canHandle checks an incoming raw address against the rawValue of those addresses.
 * toString reports only the service ID and the address count.
 */
package technology.cariad.cat.genx.protocol

/**
 * Interface of an internal C2P message handler, that will receive incoming messages. For an
 * individual handler, messages are delivered sequentially via [InternalC2PMessageHandler.handleMessage]
 */
abstract class InternalC2PMessageHandler internal constructor() {

    /**
     * getAddresses is called again on every check. A match needs the whole Long to be equal,
     * including the direction byte and the zeroed low bits.
     */
    fun canHandle(address: Long): Boolean {
        val addresses = addresses
        if (addresses.isEmpty()) {
            return false
        }
        addresses.forEach {
            if (it.rawValue == address) {
                return true
            }
        }
        return false
    }
    /**
     * Gets the generic service ID that this handler supports.
     * @return the GenericServiceId that this handler has been designed for.
     */
    abstract val globalServiceID: GlobalServiceID

    abstract val addresses: List<Address>

    abstract fun handleMessage(
        rawAddress: Long,
        rawPriority: Byte,
        requiresQueuing: Boolean,
        data: ByteArray,
    ): Boolean

    override fun toString(): String {
        return "InternalC2PService(globalServiceId = $globalServiceID, " +
                "addresses = ${addresses.size})"
    }
}
