/*
 * Declares a collector that takes raw bytes or typed frames and hands TypedFrame objects to
 * onTypedFrameIsAvailable. The frame version defaults to 1.0.0.
 */
package technology.cariad.cat.genx.typedframe

import technology.cariad.cat.genx.Referencing

interface TypedFrameCollector : Referencing {
    fun onTypedFrameIsAvailable(typedFrame: TypedFrame)

    fun addBytes(byteArray: ByteArray)
    fun addTypedFrame(
        type: TypedFrameType,
        bytes: ByteArray,
        versionMajor: Byte = 0x01,
        versionMinor: Byte = 0x00,
        versionPatch: Byte = 0x00
    )
}
