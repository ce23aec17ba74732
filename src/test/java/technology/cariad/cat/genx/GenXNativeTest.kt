/*
 * Tests the calls that go through the native GenX library on their own: Ed25519 key pairs and
 * signatures, and typed frames that a collector assembles from raw bytes.
 */
package technology.cariad.cat.genx

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.isValidSignature
import technology.cariad.cat.genx.crypto.signature
import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameCollectorImpl
import technology.cariad.cat.genx.typedframe.TypedFrameType

@RunWith(RobolectricTestRunner::class)
class GenXNativeTest {
    companion object {
        /**
         * Runs once before any test in the class; the key pair, signature and frame collector
         * calls below go through the native library, so a failed load fails them all.
         */
        @JvmStatic
        @BeforeClass
        fun loadLibrary() = System.loadLibrary("GenX")
    }

    @Test
    fun signaturesOfAGeneratedKeyPairVerifyOnlyForTheSignedMessage() {
        val keyPair = EdDSASigning.KeyPair.generate().getOrThrow()
        val message = "VIN1234567890".toByteArray()
        val signature = keyPair.signature(message).getOrThrow()

        // Ed25519 signatures are always 64 bytes, so the size check holds for any message.
        assertEquals(64, signature.size)
        assertTrue(keyPair.publicKey.isValidSignature(signature, message))
        // A message that differs only in its last character, and the public key of a freshly
        // generated pair, must both reject the signature.
        assertFalse(keyPair.publicKey.isValidSignature(signature, "VIN1234567891".toByteArray()))
        assertFalse(EdDSASigning.KeyPair.generate().getOrThrow().publicKey.isValidSignature(signature, message))
    }

    @Test
    fun signingWithAForeignPublicKeyFailsAsCoreGenXError() {
        val keyPair = EdDSASigning.KeyPair.generate().getOrThrow()
        val other = EdDSASigning.KeyPair.generate().getOrThrow()
        // Pairs this private key with another pair's public key, so signing is expected to fail;
        // exceptionOrNull yields the Throwable, which the next line casts to GenXError.CoreGenX.
        val error = EdDSASigning.KeyPair(other.publicKey, keyPair.privateKey).signature(byteArrayOf(1)).exceptionOrNull()

        assertEquals(CoreGenXStatus.cryptoOperationFailed, (error as GenXError.CoreGenX).status)
    }

    @Test
    fun collectorAssemblesFramesFromSplitBytesKeepingTypeAndPayload() {
        val dispatcher = GenXDispatcher()
        val received = CopyOnWriteArrayList<TypedFrame>()
        // The lambda receives each completed frame and may be called on another thread, which is
        // why frames go into a CopyOnWriteArrayList.
        val collector = TypedFrameCollectorImpl(dispatcher) { received += it }
        val data = TypedFrame(TypedFrameType.Data, byteArrayOf(1, 2, 3)).raw
        val handshake = TypedFrame(TypedFrameType.Handshake, byteArrayOf()).raw
        val bytes = data + handshake

        // Feeds the two encoded frames in two calls split after the fourth byte, so the collector
        // must join bytes across calls before it can emit both frames.
        collector.addBytes(bytes.copyOfRange(0, 4))
        collector.addBytes(bytes.copyOfRange(4, bytes.size))
        // Frames arrive asynchronously, so the test polls for up to five seconds for both of them;
        // after a timeout the assertions report whatever did arrive.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (received.size < 2 && System.nanoTime() < deadline) Thread.sleep(10)

        assertEquals(listOf(TypedFrameType.Data, TypedFrameType.Handshake), received.map { it.type })
        assertArrayEquals(byteArrayOf(1, 2, 3), received[0].payload)
        // The received frame's raw bytes must equal the encoding built above, byte for byte.
        assertArrayEquals(data, received[0].raw)
        collector.close()
        dispatcher.close()
    }

    @Test
    fun checkStatusMapsRawCodesAndExceptions() {
        // checkStatus returns null for success and an error with the matching status for a known
        // code; an unknown code such as 999 and a thrown exception both become internal.
        assertNull(checkStatus { CoreGenXStatus.success.rawValue })
        assertEquals(CoreGenXStatus.unknownClient, checkStatus { CoreGenXStatus.unknownClient.rawValue }?.status)
        assertEquals(CoreGenXStatus.internal, checkStatus { 999 }?.status)
        assertEquals(CoreGenXStatus.internal, checkStatus { error("boom") }?.status)
    }
}
