/*
 * The kinds of typed frames exchanged with a vehicle, each with the byte the native core uses for
 * it. getTypedFrameType maps a byte back and gives null for an unknown one.
 */
package technology.cariad.cat.genx.typedframe

enum class TypedFrameType(val cgxTypedFrame: Byte) {
    Handshake(0),
    Data(1),
    Advertisement(2),
    AdvertisementRequest(3),
    Connect(4),
    Disconnect(5),
}

fun Byte.getTypedFrameType(): TypedFrameType? = TypedFrameType.entries.firstOrNull { it.cgxTypedFrame == this }
