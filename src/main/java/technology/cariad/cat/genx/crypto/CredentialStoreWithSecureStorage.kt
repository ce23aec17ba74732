/*
 * Keeps session credentials in secure storage, keyed by local identifier, remote identifier and
 * transport type, and hands each entry back at most once. Both retrieve and store turn the raw
 * transport byte into a TransportType and build the same key. Both run the storage call under
 * runBlocking on the IO dispatcher, so the caller's thread waits until storage answers. A
 * successful retrieve deletes the entry, so a later retrieve with the same key finds nothing.
 */
package technology.cariad.cat.genx.crypto

import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.genx.CoreGenXStatus
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.transportType
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lccutility.securestorage.SecureStorage

@OptIn(ExperimentalStdlibApi::class)
internal class CredentialStoreWithSecureStorage(
    private val secureStorage: SecureStorage,
) : CredentialStore() {

    /**
     * The key is the lowercase hex of the local id, an underscore, the hex of the remote id, an
     * underscore, then the transport name. For example, local bytes 0x0A 0xFF and remote byte 0x01
     * give "0aff_01_" followed by the enum name. Store and retrieve match only when all three
     * parts are identical.
     */
    private fun uniqueKey(
        localIdentifier: ByteArray,
        remoteIdentifier: ByteArray,
        transportType: TransportType,
    ): String {
        return "${localIdentifier.toHexString()}_${remoteIdentifier.toHexString()}_${transportType.name}"
    }

    override fun retrieveSessionCredentials(
        localIdentifier: ByteArray,
        remoteIdentifier: ByteArray,
        cgxTransportType: Byte,
    ): SessionCredentials? {
        val transportType = cgxTransportType.transportType
        val uniqueKey = uniqueKey(
            localIdentifier = localIdentifier,
            remoteIdentifier = remoteIdentifier,
            transportType = transportType,
        )
        val message = LogMessage(
            "GenX",
            LogLevel.Debug,
            { "retrieveSessionCredentials(): retrieve $uniqueKey" },
            null,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
        LCCLog.log(message)
        // This blocks until the typed read finishes, and the outcome comes back as a Result that
        // the chain below inspects.
        return runBlocking(Dispatchers.IO) {
            secureStorage.getTyped<SessionCredentials>(uniqueKey, typeOf<SessionCredentials>())
        }.onFailure {
            // A missing entry is an expected case and is not logged. Any other failure is logged
            // as an error, and both cases end in a null return.
            if (it !is SecureStorage.Error.NotFound) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "retrieveSessionCredentials(): Failed to retrieve session credentials for localIdentifier = ${localIdentifier.toHexString()}" },
                        it,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    )
                )
            }
        }.getOrNull()?.also {
            // The stored entry is removed once it has been read.
            runBlocking(Dispatchers.IO) {
                // Nothing checks what remove returns, so the credentials read above are returned
                // either way.
                secureStorage.remove(uniqueKey)
            }
        }
    }

    override fun storeSessionCredentials(
        sessionCredentialsEntry: SessionCredentials,
        cgxTransportType: Byte,
    ): Int {
        val transportType = cgxTransportType.transportType
        val uniqueKey = uniqueKey(
            localIdentifier = sessionCredentialsEntry.localIdentifier,
            remoteIdentifier = sessionCredentialsEntry.remoteIdentifier,
            transportType = transportType,
        )

        // The whole body runs inside runBlocking, so the caller waits for the write and gets an
        // Int status rather than a Result.
        return runBlocking(Dispatchers.IO) {
            val message = LogMessage(
                "GenX",
                LogLevel.Debug,
                { "storeSessionCredentials(): Save $sessionCredentialsEntry for $uniqueKey" },
                null,
                this.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
            LCCLog.log(message)
            // A failure from put is logged and then folded into raw CoreGenXStatus values: success
            // maps to success, and any failure maps to cryptoOperationFailed.
            secureStorage.put(
                uniqueKey,
                sessionCredentialsEntry,
                typeOf<SessionCredentials>(),
            ).onFailure {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "storeSessionCredentials(): Failed to store session credentials for localIdentifier = ${sessionCredentialsEntry.localIdentifier.toHexString()}" },
                        it,
                        this.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    )
                )
            }.fold(
                onSuccess = { CoreGenXStatus.success.rawValue },
                onFailure = { CoreGenXStatus.cryptoOperationFailed.rawValue },
            )
        }
    }
}
