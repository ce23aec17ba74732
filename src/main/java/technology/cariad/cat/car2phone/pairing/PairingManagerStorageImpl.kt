/*
 * Persists car-to-phone pairings and the local EdDSA key pair in a SecureStorage, keeping provider
 * and local pairing sets under keys built from a prefix. Writes are launched on a scope backed by
 * the given dispatcher and return at once, while reads block the caller with runBlocking on the
 * same dispatcher. Restoring a pairing set first checks the legacy key. If the legacy key holds a
 * value, its PairingV0 entries are converted, merged with the set under the V1 key, written back
 * to the V1 key, and the legacy key is removed once that write succeeds. Since stores are asynchronous, a
 * restore right after a store may still read the earlier value.
 */
package technology.cariad.cat.car2phone.pairing

import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.securestorage.SecureStorage

/**
 * Implementation of [PairingManagerStorage] which actually stores the pairings and keypairs.
 */
public class PairingManagerStorageImpl(
    private val secureStorage: SecureStorage,
    secureStoragePrefix: String,
    private val dispatcher: CoroutineDispatcher
) : PairingManagerStorage {

    /**
     * Legacy local pairing key that holds PairingV0 sets; it is only read for migration and
     * removed by clear.
     */
    public val localPairingsKey: String = "${secureStoragePrefix}_C2P_PAIRING_LOCAL_PAIRINGS"

    /**
     * Current local pairing key that all local reads and writes use once migration has run.
     */
    public val localPairingsKeyV1: String =
        "${secureStoragePrefix}_STORAGE_IDENTIFIER_LOCAL_PAIRINGS_V1"

    /**
     * Legacy provider pairing key, handled like the legacy local key.
     */
    public val providerPairingsKey: String =
        "${secureStoragePrefix}_C2P_PAIRING_PROVIDER_PAIRINGS"

    /**
     * Current provider pairing key; migrate also compares against it to choose which store method
     * to call.
     */
    public val providerPairingsKeyV1: String =
        "${secureStoragePrefix}_C2P_PAIRING_PROVIDER_PAIRINGS_V1"

    public val localKeyPairKey: String = "${secureStoragePrefix}_C2P_PAIRING_LOCAL_KEYPAIR"

    /**
     * The scope is never cancelled and launched writes are never joined, so callers learn of a
     * write failure only through the log.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Moves PairingV0 entries from oldSecureStorageKey into the current format and returns the
     * union with pairings already under newSecureStorageKey. For example, 2 old pairings, one with
     * no credentials, plus 3 current ones give 1 converted pairing and a returned set of 4. Equal
     * pairings appear once because the result is a Set.
     */
    public fun migrate(
        oldSecureStorageKey: String,
        newSecureStorageKey: String
    ): Set<Pairing> {
        logVerbose("Car2PhonePairing") {
            "migrate(): " +
                    "Migrate all pairings from $oldSecureStorageKey into $newSecureStorageKey"
        }
        // A failed read from either key counts as an empty set, so a corrupt value never aborts
        // migration.
        val oldV0Pairings = runBlocking(dispatcher) {
            secureStorage.getTyped<Set<PairingV0>>(oldSecureStorageKey, typeOf<Set<PairingV0>>())
        }.getOrDefault(emptySet())

        val currentPairings = runBlocking(dispatcher) {
            secureStorage.getTyped<Set<Pairing>>(newSecureStorageKey, typeOf<Set<Pairing>>())
        }.getOrDefault(emptySet())

        // With nothing to convert, nothing is written or removed and the current pairings are
        // returned as they are.
        if (oldV0Pairings.isEmpty()) {
            logWarn("Car2PhonePairing", null) {
                "migrate(): " +
                        "No pairings of PairingV0 format found for key = $oldSecureStorageKey"
            }

            return currentPairings
        }

        // Convert v0 pairings to new pairing type
        val migratedPairings = oldV0Pairings.mapNotNull(::convertPairing)

        logVerbose("Car2PhonePairing") {
            "migrate(): " +
                    "Mapped ${oldV0Pairings.joinToString()} to ${migratedPairings.joinToString()}"
        }

        // Store into the same key the existing pairings were read from
        // The target is one of the two fixed V1 keys, not newSecureStorageKey itself. Any key
        // other than providerPairingsKeyV1 lands in the local pairings.
        val targetKey = if (newSecureStorageKey == providerPairingsKeyV1) providerPairingsKeyV1 else localPairingsKeyV1
        val storeResult = runBlocking(dispatcher) {
            secureStorage.put(targetKey, currentPairings + migratedPairings, typeOf<Set<Pairing>>())
        }

        if (storeResult.isFailure) {
            logWarn("Car2PhonePairing", storeResult.exceptionOrNull()) {
                "migrate(): " +
                        "Failed to store migrated pairings into $newSecureStorageKey"
            }
            return currentPairings + migratedPairings
        }

        // Removing the legacy key makes later restores skip migration and read the V1 key
        // directly.
        runBlocking(dispatcher) {
            secureStorage.remove(oldSecureStorageKey)
        }

        logVerbose("Car2PhonePairing") {
            "migrate(): " +
                    "After migration " +
                    "${currentPairings.size + migratedPairings.size} " +
                    "pairings are stored in $newSecureStorageKey."
        }

        // Returns the merged set from memory.
        return currentPairings + migratedPairings
    }

    /**
     * Builds a current-format pairing from a PairingV0 of the same kind, or returns null when the
     * old entry has neither inner nor outer credentials, which drops it during migration.
     */
    public fun convertPairing(pairingV0: PairingV0): Pairing? {
        val innerAntennaCredentials = pairingV0.innerAntennaCredentials
        val outerAntennaCredentials = pairingV0.outerAntennaCredentials

        if (innerAntennaCredentials == null && outerAntennaCredentials == null) {
            return null
        }

        // Both antennas get the same beacon major and minor, taken once from the old pairing.
        val beacon = pairingV0.toBeacon()
        return when (pairingV0) {
            is PairingV0.Offline ->
                Pairing.Offline(
                    vin = pairingV0.vin,
                    innerAntennaInformation = innerAntennaCredentials?.let {
                        // An absent credential on one side yields a null AntennaInformation for
                        // that side, not a dropped pairing.
                        Pairing.AntennaInformation(
                            it,
                            beacon.major,
                            beacon.minor
                        )
                    },
                    outerAntennaInformation = outerAntennaCredentials?.let {
                        Pairing.AntennaInformation(
                            it,
                            beacon.major,
                            beacon.minor
                        )
                    }
                )

            is PairingV0.Online -> Pairing.Online(
                vin = pairingV0.vin,
                innerAntennaInformation = innerAntennaCredentials?.let {
                    Pairing.AntennaInformation(
                        it,
                        beacon.major,
                        beacon.minor
                    )
                },
                outerAntennaInformation = outerAntennaCredentials?.let {
                    Pairing.AntennaInformation(
                        it,
                        beacon.major,
                        beacon.minor
                    )
                }
            )
        }
    }

    /**
     * Replaces the whole provider set under the V1 key. The call returns before the write ends,
     * and a failure is only logged.
     */
    override fun storeProviderPairings(pairings: Set<Pairing>) {
        logVerbose("Car2PhonePairing") {
            "storeProviderPairingsInSecureStorage(): Storing ${pairings.size} provider pairings"
        }
        scope.launch {
            secureStorage.put(providerPairingsKeyV1, pairings, typeOf<Set<Pairing>>())
                .onFailure {
                    logWarn("Car2PhonePairing", it) {
                        "storeProviderPairingsInSecureStorage(): " +
                                "Failed to store provider pairings"
                    }
                }
        }
    }

    /**
     * Same contract as storeProviderPairings, applied to the local V1 key.
     */
    override fun storeLocalPairings(pairing: Set<Pairing>) {
        logVerbose("Car2PhonePairing") {
            "storeLocalPairingsInSecureStorage(): Storing ${pairing.size} local pairings"
        }

        scope.launch {
            secureStorage.put(localPairingsKeyV1, pairing, typeOf<Set<Pairing>>())
                .onFailure {
                    logWarn("Car2PhonePairing", it) {
                        "storeLocalPairingsInSecureStorage(): " +
                                "Failed to store local pairings"
                    }
                }
        }
    }

    /**
     * Looks for a legacy value first and migrates if there is one. Otherwise it reads the V1 key,
     * returning an empty set when no value is there or the typed read fails.
     */
    override fun restoreProviderPairings(): Set<Pairing> {
        logVerbose("Car2PhonePairing") {
            "restoreProviderPairingsFromSecureStorage()"
        }

        // A failed existence check and a null result both count as absent.
        val oldValueExists = runBlocking(dispatcher) {
            secureStorage.get(providerPairingsKey).getOrNull()
        } ?: false

        if (oldValueExists) {
            logVerbose("Car2PhonePairing") {
                "restoreLocalPairingsFromSecureStorage(): " +
                        "Old Key is still in use -> Migrate old pairings to new version"
            }

            return migrate(providerPairingsKey, providerPairingsKeyV1)
        }

        val newValueExists = runBlocking(dispatcher) {
            secureStorage.get(providerPairingsKeyV1).getOrNull()
        } ?: false

        // Skips the typed read when nothing is stored, so a missing value never reaches the
        // failure path.
        if (!newValueExists) {
            return emptySet()
        }

        // NotFound is expected and stays silent, while any other failure is logged. Both cases
        // yield an empty set.
        return runBlocking(dispatcher) {
            secureStorage.getTyped<Set<Pairing>>(providerPairingsKeyV1, typeOf<Set<Pairing>>())
        }.onSuccess { pairings ->
            logVerbose("Car2PhonePairing") {
                "restoreProviderPairingsFromSecureStorage(): " +
                        "Successfully restored ${pairings.size} local pairings"
            }
        }.onFailure { exception ->
            if (exception !is SecureStorage.Error.NotFound) {
                logWarn("Car2PhonePairing", exception) {
                    "restoreProviderPairingsFromSecureStorage(): " +
                            "Failed to restore provider pairings"
                }
            }
        }.getOrDefault(emptySet())
    }

    /**
     * Removes both pairing sets under old and new keys as well as the local key pair, one by one
     * in a single launched coroutine. A failed removal is logged and the remaining keys are still
     * processed.
     */
    override fun clear() {
        scope.launch {
            listOf(
                localPairingsKey,
                localPairingsKeyV1,
                providerPairingsKey,
                providerPairingsKeyV1,
                localKeyPairKey
            ).forEach { key ->
                val result = secureStorage.remove(key)
                if (result.isFailure) {
                    logWarn("Car2PhonePairing", null) {
                        "clear(): " +
                                "Failed to remove $result "
                    }
                }
            }
        }
    }

    /**
     * Same flow as restoreProviderPairings for the local keys, except that finding the legacy key
     * is logged as a warning.
     */
    override fun restoreLocalPairings(): Set<Pairing> {
        logVerbose("Car2PhonePairing") {
            "restoreLocalPairingsFromSecureStorage()"
        }

        // As in the provider path, a failed check or a null result means no legacy value.
        val oldValueExists = runBlocking(dispatcher) {
            secureStorage.get(localPairingsKey).getOrNull()
        } ?: false

        if (oldValueExists) {
            logWarn("Car2PhonePairing", null) {
                "restoreLocalPairingsFromSecureStorage(): " +
                        "Old Key is still in use -> Migrate old pairings to new version"
            }

            return migrate(localPairingsKey, localPairingsKeyV1)
        }

        val newValueExists = runBlocking(dispatcher) {
            secureStorage.get(localPairingsKeyV1).getOrNull()
        } ?: false

        if (!newValueExists) {
            return emptySet()
        }

        // As in the provider path, any failure returns an empty set, and only failures other than
        // NotFound are logged.
        return runBlocking(dispatcher) {
            secureStorage.getTyped<Set<Pairing>>(localPairingsKeyV1, typeOf<Set<Pairing>>())
        }.onSuccess { pairings ->
            logVerbose("Car2PhonePairing") {
                "restoreLocalPairingsFromSecureStorage(): " +
                        "Successfully restored ${pairings.size} local pairings"
            }
        }.onFailure { exception ->
            if (exception !is SecureStorage.Error.NotFound) {
                logWarn("Car2PhonePairing", exception) {
                    "restoreLocalPairingsFromSecureStorage(): " +
                            "Failed to restore local pairings"
                }
            }
        }.getOrDefault(emptySet())
    }

    /**
     * Returns the stored key pair, or null when it is absent or unreadable. This method generates
     * no key pair itself, so any new key pair has to come from the caller and be saved with
     * storeLocalKeyPair.
     */
    override fun restoreLocalKeyPair(): EdDSASigning.KeyPair? {
        return runBlocking(dispatcher) {
            secureStorage.getTyped<EdDSASigning.KeyPair>(localKeyPairKey, typeOf<EdDSASigning.KeyPair>())
        }.onSuccess {
            logVerbose("Car2PhonePairing") {
                "restoreLocalKeyPairFromSecureStorageOrGenerateNewAndStore(): " +
                        "Successfully restored local keypair"
            }
        }.onFailure { exception ->
            when (exception) {
                is SecureStorage.Error.NotFound -> {
                    // A missing key pair is the normal first-run case and is logged only at
                    // verbose level.
                    logVerbose("Car2PhonePairing") {
                        "restoreLocalKeyPairFromSecureStorageOrGenerateNewAndStore(): " +
                                "Restored local keypair was 'null' -> Generate new local keypair"
                    }
                }

                else -> {
                    logWarn("Car2PhonePairing", exception) {
                        "restoreLocalKeyPairFromSecureStorageOrGenerateNewAndStore(): " +
                                "Failed to restore local keypair -> Generate new local keypair"
                    }
                }
            }
        }.getOrNull()
    }

    /**
     * Overwrites the key pair asynchronously, so a restoreLocalKeyPair made right after may still
     * return the previous pair or null.
     */
    override fun storeLocalKeyPair(keyPair: EdDSASigning.KeyPair) {
        logVerbose("Car2PhonePairing") {
            "storeLocalKeyPairInSecureStorage(): Storing local keypair"
        }

        scope.launch {
            secureStorage.put(localKeyPairKey, keyPair, typeOf<EdDSASigning.KeyPair>())
                .onFailure {
                    logWarn("Car2PhonePairing", it) {
                        "storeLocalKeyPairInSecureStorage(): " +
                                "Failed to store local keypair"
                    }
                }
        }
    }

    /**
     * Logs [message] lazily at verbose level under [tag], tagged with this class and the current thread.
     */
    private inline fun logVerbose(tag: String, noinline message: () -> String) {
        // The message lambda is noinline because it is stored in the LogMessage, which lets the
        // logger decide whether to build the string at all.
        LCCLog.log(
            LogMessage(
                tag,
                LogLevel.Verbose,
                message,
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }
}
