/*
 * Wraps a typed frame held in native memory and identified by the reference handle. The secondary
 * constructor builds the frame natively from a type byte and a payload. Type, payload size,
 * payload and raw bytes are each fetched from native code on first access and then cached. close
 * frees the native object.
 */
package technology.cariad.cat.genx.typedframe

import technology.cariad.cat.genx.Referencing
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

class TypedFrame
internal constructor(override var reference: Long) : Referencing {
    companion object {
        @JvmStatic
        external fun nativeCreateStatic(type: Byte, payload: ByteArray): Long
    }

    constructor(type: TypedFrameType, payload: ByteArray) : this(
        reference = nativeCreateStatic(type = type.cgxTypedFrame, payload = payload)
    )

    // A type byte that getTypedFrameType doesn't recognize falls back to Handshake instead of
    // failing.
    val type by lazy {
        nativeGetType().getTypedFrameType() ?: TypedFrameType.Handshake
    }

    val payloadSize by lazy {
        nativeGetPayloadSize()
    }

    val payload by lazy {
        nativeGetPayload()
    }

    val raw by lazy {
        nativeGetBytes()
    }

    private external fun nativeGetType(): Byte
    private external fun nativeGetBytesSize(): Int
    private external fun nativeGetPayloadSize(): Int
    private external fun nativeGetPayload(): ByteArray
    private external fun nativeGetBytes(): ByteArray

    private external fun nativeDestroy()

    override fun close() {
        val message = LogMessage(
            "GenX",
            LogLevel.Verbose,
            { "close(): $reference" },
            null,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
        LCCLog.log(message)

        // A zero reference marks a released frame, so a second close call skips nativeDestroy.
        if (reference != 0L) {
            nativeDestroy()
            reference = 0L
        }
    }

    // Reading type and raw here can trigger their first native fetch.
    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String {
        return "TypedFrame(" +
                "type=$type, " +
                "raw=${raw.toHexString()}, " +
                "reference=$reference" +
                ")"
    }
}
