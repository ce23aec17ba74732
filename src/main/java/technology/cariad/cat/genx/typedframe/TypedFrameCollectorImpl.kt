/*
 * Bridges Kotlin and a native typed-frame collector. Construction allocates one native object and
 * keeps its handle in reference. addBytes and addTypedFrame push raw bytes or already-typed frames
 * to native code on the GenX dispatcher. Frames the native side completes come back through
 * onTypedFrameIsAvailable and go to onTypedFrameReceived. close frees the native object.
 */
package technology.cariad.cat.genx.typedframe

import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.RequiresGenXDispatch
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

@OptIn(ExperimentalStdlibApi::class)
internal class TypedFrameCollectorImpl(
    private val genXDispatcher: GenXDispatcher,
    val onTypedFrameReceived: (TypedFrame) -> Unit
) : TypedFrameCollector {
    /**
     * Starts at 0, holds the handle from nativeCreate once init has run, and goes back to 0 after
     * close.
     */
    override var reference: Long = 0

    init {
        // Runs in the constructor, so every instance owns exactly one native object from creation
        // until close.
        reference = nativeCreate()
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "init(): TypedFrameCollector created" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    @RequiresGenXDispatch private external fun nativeCreate(): Long

    @RequiresGenXDispatch private external fun nativeDestroy()

    @RequiresGenXDispatch
    private external fun nativeReceiveBytes(bytes: ByteArray): Int

    @RequiresGenXDispatch
    private external fun nativeReceiveTypedFrame(
        type: Byte,
        bytes: ByteArray,
        versionMajor: Byte,
        versionMinor: Byte,
        versionPatch: Byte
    ): Int

    /**
     * Only the hex logging of the payload happens on the caller's thread. The native call is
     * queued, so the method returns before the bytes are processed.
     */
    override fun addBytes(byteArray: ByteArray) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "addBytes(): bytes = ${byteArray.toHexString()}" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // The native status is only logged here. It is never returned or thrown, so callers cannot
        // see whether the bytes were accepted.
        genXDispatcher.dispatch {
            val status = nativeReceiveBytes(byteArray)
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "addBytes(): nativeReceiveBytes returned status $status" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    override fun addTypedFrame(
        type: TypedFrameType,
        bytes: ByteArray,
        versionMajor: Byte,
        versionMinor: Byte,
        versionPatch: Byte
    ) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { """addTypedFrame(): type = $type, version = $versionMajor.$versionMinor.$versionPatch, bytes = ${bytes.toHexString()}""" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        genXDispatcher.dispatch {
            // The frame type goes to native code as its cgxTypedFrame byte. The three version
            // parts pass through unchanged, and the resulting status is only logged.
            val status = nativeReceiveTypedFrame(type.cgxTypedFrame, bytes, versionMajor, versionMinor, versionPatch)
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Verbose,
                    { "addTypedFrame(): nativeReceiveTypedFrame returned status $status" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    override fun close() {
        // Queued on the dispatcher behind any pending native calls. Zeroing reference
        // afterwards marks the handle as released.
        genXDispatcher.dispatch {
            if (reference != 0L) {
                nativeDestroy()
                reference = 0
            }
        }
    }

    /**
     * Receives each completed frame and forwards it unchanged to onTypedFrameReceived, on
     * whichever thread invoked this method.
     */
    override fun onTypedFrameIsAvailable(typedFrame: TypedFrame) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "typedFrameIsAvailable(): typedFrame = $typedFrame" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        onTypedFrameReceived.invoke(typedFrame)
    }
}
