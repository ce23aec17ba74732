/*
 * Runs one vehicle key exchange at a time. It is started either from a QR code or as an encrypted
 * exchange for a DeviceType. A start call records the delegate and local key pair under a fair
 * lock, plus the QR code for the QR path. It then makes sure scanning runs, and after that calls
 * the native start function on the GenX dispatcher. Native callbacks report the outcome: a
 * successful inner-antenna exchange creates a temporary vehicle and a KeyExchangeServiceApp, whose
 * result flow decides which KeyExchangeInformation reaches the delegate before the temporary inner
 * antenna is removed again. Each terminal path notifies the delegate and clears it, and
 * resetKeyExchange cancels result collection, closes the service app and releases the scanning
 * token.
 */
package technology.cariad.cat.genx.keyexchange

import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.EncryptedKeyExchangeDelegate
import technology.cariad.cat.genx.ExperimentalAPI
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.InternalVehicle
import technology.cariad.cat.genx.KeyExchangeDelegate
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.QRKeyExchangeDelegate
import technology.cariad.cat.genx.RequiresGenXDispatch
import technology.cariad.cat.genx.ScanningManager
import technology.cariad.cat.genx.ScanningManager.ScanningToken
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.bluetooth.BluetoothError
import technology.cariad.cat.genx.crypto.EdDSASigning.KeyPair
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.DeviceType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.EncryptionKeyType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.KeyExchangeEncryptionCredentials
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.getEncryptionKeyType
import technology.cariad.cat.genx.services.kes.KeyExchangeServiceApp
import technology.cariad.cat.genx.antenna
import technology.cariad.cat.genx.remoteCredentials
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal class KeyExchangeManager(
    private val genXDispatcher: GenXDispatcher,
    val coroutineScope: CoroutineScope,
    scanningManager: ScanningManager,
    @RequiresGenXDispatch private val removeAntennaFromVehicle: (InternalVehicle, Antenna) -> GenXError?,
    @RequiresGenXDispatch private val createOrUpdateVehicleWithNewInnerAntenna: (VehicleAntenna.Information) -> Result<InternalVehicle>,
    private val knownVehicles: () -> List<InternalVehicle>,
    @RequiresGenXDispatch private val nativeStartKeyExchange: (
        vin: String,
        remoteCredentials: RemoteCredentials,
        localKeyPair: KeyPair,
        qrCodeVersionMajor: UShort,
        qrCodeVersionMinor: UShort,
        qrCodeVersionPatch: UShort,
    ) -> GenXError?,
    @RequiresGenXDispatch private val nativeCancelKeyExchange: () -> GenXError?,
    @RequiresGenXDispatch private val nativeStartEncryptedKeyExchange: (
        uuid: ByteArray,
        keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials,
        encryptionKeyType: EncryptionKeyType,
        localKeyPair: KeyPair,
    ) -> GenXError?,
) {
    /**
     * A non-null value marks an exchange as started. It holds either a QRKeyExchangeDelegate or an
     * EncryptedKeyExchangeDelegate, and the failure notifiers cast to the type they expect.
     */
    private var keyExchangeDelegate: KeyExchangeDelegate? = null
    /**
     * Fair lock, so waiting threads get it in arrival order. Reentrancy is needed because the QR
     * scanning-failure callback holds it while notifyKeyExchangeFailed acquires it again.
     */
    private val keyExchangeLock = ReentrantLock(true)
    /**
     * Coroutine collecting the service app's result flow. resetKeyExchange cancels it, so results
     * of a discarded app are no longer handled.
     */
    private var keyExchangeResultCollectionJob: Job? = null
    /**
     * Non-null only between a successful inner exchange and resetKeyExchange. While set, native
     * starts and outer success callbacks are refused, and cancelKeyExchange takes the service-app
     * path.
     */
    internal var keyExchangeServiceApp: KeyExchangeServiceApp? = null
    /**
     * Kept so onCGXKeyExchangeSucceeded can pass it to the follow-up flow. It is cleared only when
     * success is notified.
     */
    private var localKeyPairForKeyExchange: KeyPair? = null
    /**
     * Only the QR path sets this. close() uses its vin to report an interrupted exchange.
     */
    private var qrCodeOfActiveKeyExchange: QRCode? = null
    /**
     * While non-null, startScanningIfNecessary calls the success callback directly.
     * resetKeyExchange closes and clears it.
     */
    internal var scanningToken: ScanningToken? = null
    /**
     * Weak, so this manager does not keep the scanning manager alive. Once it is collected or
     * cleared by close(), scanning start fails with a Bluetooth Disabled error.
     */
    private val scanningManager = WeakReference(scanningManager)

    /**
     * Needs the delegate, QR code and key pair of a running QR exchange. If any is missing, it
     * returns KeyExchangeClosedUnexpectedly to the native caller without telling a delegate.
     * Otherwise it launches the follow-up flow in coroutineScope and returns null at once, so the
     * caller never waits for it. The vin is only logged.
     */
    internal fun onCGXKeyExchangeSucceeded(vin: String, cgxAntenna: Int): GenXError? {
        logVerbose { "onCGXKeyExchangeSucceeded(): vin = $vin, cgxAntenna = $cgxAntenna" }

        // Only the presence of the delegate matters here; its value is discarded.
        keyExchangeLock.withLock { keyExchangeDelegate } ?: run {
            logError { "onCGXKeyExchangeSucceeded(): called although no Key Exchange is in progress." }
            return GenXError.KeyExchangeClosedUnexpectedly
        }
        val qrCode = keyExchangeLock.withLock { qrCodeOfActiveKeyExchange } ?: run {
            logError { "onCGXKeyExchangeSucceeded(): called although no Key Exchange is in progress." }
            return GenXError.KeyExchangeClosedUnexpectedly
        }
        val localKeyPair = keyExchangeLock.withLock { localKeyPairForKeyExchange } ?: run {
            logError { "onCGXKeyExchangeSucceeded(): called although no Key Exchange is in progress." }
            return GenXError.KeyExchangeClosedUnexpectedly
        }

        // The QR code and key pair were read before launching, so the flow works on those values
        // even if the fields are cleared meanwhile.
        coroutineScope.launch {
            CgxKeyExchangeSucceededHandler(
                cgxAntenna = cgxAntenna,
                manager = this@KeyExchangeManager,
                qrCodeOfActiveKeyExchange = qrCode,
                localKeyPairOfActiveKeyExchange = localKeyPair,
            )(this)
        }
        return null
    }

    /**
     * cgxKeyExchangeDidFail only launches a coroutine, so the delegate is notified and state is
     * reset later, outside this lock.
     */
    internal fun onCGXKeyExchangeFailed(vin: String, error: GenXError) = keyExchangeLock.withLock {
        logWarn("GenX", error) { "onCGXKeyExchangeFailed(): KeyExchange Failed for vin = $vin" }
        cgxKeyExchangeDidFail(vin, error)
    }

    /**
     * The encrypted delegate is notified and cleared before resetKeyExchange closes the service
     * app and scanning token.
     */
    internal fun onCGXEncryptedKeyExchangeFailed(deviceType: DeviceType, error: GenXError) {
        logWarn("GenX", error) { "onCGXEncryptedKeyExchangeFailed(): KeyExchange Failed for deviceType = $deviceType" }
        notifyEncryptedKeyExchangeFailed(deviceType, error)
        resetKeyExchange()
    }

    /**
     * Builds a single InternalKeyExchangeInformation from the native values and reports it
     * directly, with no service-app step. Beacon major and minor arrive as signed Short and are
     * reinterpreted as UShort, so a Short of -1 becomes 65535. It always returns null.
     */
    internal fun onEncryptedKeyExchangeSucceeded(
        vin: String,
        encryptionKeyType: Byte,
        uuid: ByteArray,
        remoteCredentials: RemoteCredentials,
        cgxAntenna: Int,
        beaconMinor: Short,
        beaconMajor: Short,
        localKeyPair: KeyPair,
    ): GenXError? {
        // deviceTypeOrHex prints the matching DeviceType name, or the raw uuid as hex when no
        // entry matches.
        logVerbose {
            "onEncryptedKeyExchangeSucceeded(): " +
                "${deviceTypeOrHex(uuid)}, " +
                "encryptionKeyType=${encryptionKeyType.getEncryptionKeyType()}, " +
                "vin=$vin, " +
                "antenna=${cgxAntenna.antenna}, " +
                "remoteCredentials=$remoteCredentials, " +
                "beaconMinor=${beaconMinor.toUShort()}, " +
                "beaconMajor=${beaconMajor.toUShort()}, " +
                "localKeyPairPublicKey=${localKeyPair.publicKey}"
        }
        // The native antenna number is mapped to an Antenna through getAntenna.
        val antennaIdentifier = VehicleAntenna.Identifier(
            vin,
            cgxAntenna.antenna,
        )
        // notifyKeyExchangeSucceeded clears the delegate, QR code and key pair, which ends this
        // exchange for new start checks.
        notifyKeyExchangeSucceeded(
            newVehicleInformation = listOf(
                InternalKeyExchangeInformation(
                    localKeyPair,
                    vin,
                    antennaIdentifier,
                    remoteCredentials.publicKey,
                    remoteCredentials.lamSecret,
                    remoteCredentials.advertisementSecret,
                    beaconMajor.toUShort(),
                    beaconMinor.toUShort(),
                ),
            ),
        )
        return null
    }

    /**
     * Refuses when any delegate is stored, whatever kind of exchange owns it. It reports
     * KeyExchangeAlreadyInProgress only to the new delegate and leaves the running exchange alone.
     * Otherwise it stores the delegate and key pair, but no QR code, and continues in the private
     * overload once scanning has started.
     */
    @ExperimentalAPI
    fun startEncryptedKeyExchange(
        deviceType: DeviceType,
        keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials,
        encryptionKeyType: EncryptionKeyType,
        delegate: EncryptedKeyExchangeDelegate,
        localKeyPair: KeyPair,
    ) {
        logVerbose { "startEncryptedKeyExchange(): deviceType = $deviceType, encryptionKeyType = $encryptionKeyType" }

        // The QR code field is not written on this path, so close() sends no failure for an
        // encrypted exchange.
        val isKeyExchangeInProgress = keyExchangeLock.withLock {
            (keyExchangeDelegate != null).also { inProgress ->
                if (!inProgress) {
                    keyExchangeDelegate = delegate
                    localKeyPairForKeyExchange = localKeyPair
                }
            }
        }
        if (isKeyExchangeInProgress) {
            logWarn("GenX", null) { "startEncryptedKeyExchange(): Another key exchange is already in progress" }
            delegate.onEncryptedKeyExchangeFailed(deviceType, GenXError.KeyExchangeAlreadyInProgress)
            return
        }

        // On scanning failure the delegate is notified before the reset, because the reset does
        // not clear the delegate itself.
        startScanningIfNecessary(
            startScanningSucceeded = {
                startEncryptedKeyExchange(deviceType, keyExchangeEncryptionCredentials, encryptionKeyType, localKeyPair)
            },
            startScanningFailed = { error ->
                logWarn("GenX", error) { "startEncryptedKeyExchange(): KeyExchange could not start because scanning could not be started" }
                notifyEncryptedKeyExchangeFailed(deviceType, error)
                resetKeyExchange()
            },
        )
    }

    /**
     * Refuses while a service app exists, routing the error through
     * onCGXEncryptedKeyExchangeFailed so the delegate is told and state is reset. A null result
     * from the native start means it began, and the delegate gets onKeyExchangeStarted. Any error
     * takes the same failure route.
     */
    private fun startEncryptedKeyExchange(
        deviceType: DeviceType,
        keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials,
        encryptionKeyType: EncryptionKeyType,
        localKeyPair: KeyPair,
    ) {
        logVerbose { "startEncryptedKeyExchange(): uuid = $deviceType (${deviceType.uuid.toHexString()})" }

        val keyExchangeServiceApp =
            keyExchangeLock.withLock { keyExchangeServiceApp }
        if (keyExchangeServiceApp != null) {
            logError { "startEncryptedKeyExchange(): Another key exchange for the inner antenna is already in progress." }
            onCGXEncryptedKeyExchangeFailed(deviceType, GenXError.KeyExchangeAlreadyInProgress)
            return
        }
        genXDispatcher.dispatch {
            nativeStartEncryptedKeyExchange(
                deviceType.uuid,
                keyExchangeEncryptionCredentials,
                encryptionKeyType,
                localKeyPair,
            ).also {
                if (it == null) {
                    notifyKeyExchangeStarted()
                } else {
                    logError(it) { "startKeyExchange(): Failed to start key exchange for $deviceType" }
                    onCGXEncryptedKeyExchangeFailed(deviceType, it)
                }
            }
        }
    }

    /**
     * Counts an exchange as in progress whenever a delegate is stored, whatever kind owns it.
     * In that case only the new delegate receives KeyExchangeAlreadyInProgress. Otherwise it
     * stores all three and continues in the private overload once scanning runs.
     */
    internal fun startKeyExchange(
        qrCode: QRCode,
        localKeyPair: KeyPair,
        delegate: QRKeyExchangeDelegate,
    ) {
        logVerbose { "startKeyExchange(): qrCode = $qrCode" }

        val isKeyExchangeInProgress = keyExchangeLock.withLock {
            (keyExchangeDelegate != null).also { inProgress ->
                if (!inProgress) {
                    qrCodeOfActiveKeyExchange = qrCode
                    keyExchangeDelegate = delegate
                    localKeyPairForKeyExchange = localKeyPair
                }
            }
        }
        if (isKeyExchangeInProgress) {
            logWarn("GenX", null) { "startKeyExchange(): Another key exchange is already in progress" }
            delegate.onKeyExchangeFailed(qrCode.vin, GenXError.KeyExchangeAlreadyInProgress)
            return
        }

        startScanningIfNecessary(
            startScanningSucceeded = {
                startKeyExchange(qrCode, localKeyPair)
            },
            startScanningFailed = { error ->
                keyExchangeLock.withLock {
                    logWarn("GenX", error) { "startKeyExchange(): KeyExchange could not start because scanning could not be started" }
                    notifyKeyExchangeFailed(qrCode.vin, error)
                    resetKeyExchange()
                }
            },
        )
    }

    /**
     * Runs asynchronously in coroutineScope. The QR delegate is told first, then state is reset.
     */
    private fun cgxKeyExchangeDidFail(vin: String, error: GenXError) {
        coroutineScope.launch {
            notifyKeyExchangeFailed(vin, error)
            resetKeyExchange()
        }
    }

    /**
     * Linear search comparing uuid bytes by content. It only produces log text.
     */
    private fun deviceTypeOrHex(uuid: ByteArray) =
        DeviceType.entries
            .firstOrNull { it.uuid.contentEquals(uuid) }
            ?.let { "deviceType=$it" }
            ?: "uuid=${uuid.toHexString()}"

    /**
     * Removes the INNER antenna of the temporary vehicle. An error is only logged, so callers go
     * on to notify the delegate either way.
     */
    @RequiresGenXDispatch
    private fun resetInnerAntennaAfterKeyExchange(vehicle: InternalVehicle) {
        removeAntennaFromVehicle(vehicle, Antenna.INNER)?.also {
            logWarn("GenX", it) { "resetInnerAntennaAfterKeyExchange(): Failed to remove the inner antenna of ${vehicle.vin}" }
        }
    }

    /**
     * The suppression relies on the call running inside the dispatch block. On this path no
     * delegate callback is made.
     */
    @Suppress("RequiresGenXDispatch")
    private fun handleKeyExchangeServiceCanceled(vehicle: InternalVehicle) {
        logWarn("GenX", null) { "handleKeyExchangeServiceCanceled(): Reset registered inner antenna of vehicle $vehicle" }
        genXDispatcher.dispatch {
            logVerbose {
                "handleKeyExchangeServiceCanceled(): Inner antenna of vehicle $vehicle was created for the KeyExchangeServiceApp only and will be reset now"
            }
            resetInnerAntennaAfterKeyExchange(vehicle)
        }
    }

    /**
     * The antenna removal is attempted before the delegate hears of the failure. Both run on the
     * dispatcher.
     */
    @Suppress("RequiresGenXDispatch")
    private fun handleKeyExchangeServiceFailed(error: GenXError, vehicle: InternalVehicle) {
        logWarn("GenX", error) { "handleKeyExchangeServiceFailed(): Reset registered inner antenna of vehicle $vehicle" }
        val vehicleOuter = vehicle
        genXDispatcher.dispatch {
            resetInnerAntennaAfterKeyExchange(vehicleOuter)
            notifyKeyExchangeFailed(vehicleOuter.vin, error)
        }
    }

    /**
     * Used when no outer pairing is needed or it already exists. The delegate receives only the
     * inner antenna's information after the temporary antenna is removed.
     */
    @Suppress("RequiresGenXDispatch")
    private fun handleKeyExchangeServiceFinishedWithoutFurtherAction(
        innerKeyExchangeInformation: KeyExchangeInformation,
        vehicle: InternalVehicle,
    ) {
        logVerbose { "handleKeyExchangeServiceFinishedWithoutFurtherAction(): Key exchange finished without further pairing required" }
        genXDispatcher.dispatch {
            logVerbose { "handleKeyExchangeServiceFinishedWithoutFurtherAction(): Inner Antenna of ${vehicle.vin} was paired for the KeyExchangeServiceApp only and will be unregistered now" }
            resetInnerAntennaAfterKeyExchange(vehicle)
            notifyKeyExchangeSucceeded(listOf(innerKeyExchangeInformation))
        }
    }

    /**
     * Maps each service-app result to antenna cleanup plus a delegate notification. In the first
     * three branches resetKeyExchange runs immediately, while cleanup and notification are
     * dispatched. In the success branch, reset runs inside the dispatched block after
     * notification. Reset cancels the very collection that delivered this result, so no later
     * result of this app is handled.
     */
    internal fun handleKeyExchangeServiceResult(
        kesResult: KeyExchangeServiceApp.Result,
        innerKeyExchangeInformation: KeyExchangeInformation,
        vehicle: InternalVehicle,
    ) {
        logVerbose { "handleKeyExchangeServiceResult(): result = $kesResult" }

        when (kesResult) {
            is KeyExchangeServiceApp.Result.NoOuterPairingRequired,
            is KeyExchangeServiceApp.Result.OuterPairingRequiredButExistsAlready,
            -> {
                // Key exchange service app finished with Inner KeyExchangeInformation that should be returned to user
                handleKeyExchangeServiceFinishedWithoutFurtherAction(innerKeyExchangeInformation, vehicle)
                resetKeyExchange()
            }

            is KeyExchangeServiceApp.Result.KeyExchangeFailed -> {
                // Key exchange service app failed -> inner antenna registered for the KeyExchangeServiceApp should be removed
                handleKeyExchangeServiceFailed(kesResult.genXError, vehicle)
                resetKeyExchange()
            }

            is KeyExchangeServiceApp.Result.KeyExchangeCanceled -> {
                // Key exchange service app canceled -> inner antenna registered for the KeyExchangeServiceApp should be removed
                handleKeyExchangeServiceCanceled(vehicle)
                resetKeyExchange()
            }

            is KeyExchangeServiceApp.Result.KeyExchangeSucceeded -> {
                // Key exchange service app finished successfully with 2 KeyExchangeInformation objects that should be returned to user
                val antennaIdentifier = innerKeyExchangeInformation.vehicleAntennaIdentifier
                // Order is inner information first, then outer, and the delegate receives it as
                // one list.
                val returnList =
                    listOf(
                        innerKeyExchangeInformation,
                        kesResult.keyExchangeInformationForOuterAntenna,
                    )
                logVerbose { "handleKeyExchangeServiceResult(): Key exchange finished with new KeyExchangeInformation: ${returnList.joinToString()}" }
                genXDispatcher.dispatch {
                    logVerbose { "handleKeyExchangeServiceResult(): Unregister Inner Antenna of $antennaIdentifier again" }
                    resetInnerAntennaAfterKeyExchange(vehicle)
                    notifyKeyExchangeSucceeded(returnList)
                    resetKeyExchange()
                }
            }
        }
    }

    /**
     * Runs after the QR exchange with the inner antenna succeeds. If a service app is still
     * present, it returns with only a log. If a known vehicle with the same vin already has an
     * inner antenna, it fails with VehicleAntennaAlreadyPaired. Otherwise, on the dispatcher, it
     * registers the new inner antenna on a temporary vehicle and connects a KeyExchangeServiceApp
     * through it.
     */
    internal suspend fun innerCGXKeyExchangeDidSucceeded(keyExchangeInformation: InternalKeyExchangeInformation) {
        logVerbose { "innerCGXKeyExchangeDidSucceeded(): $keyExchangeInformation" }
        // After the initial key exchange via QRCode with the CGX, a temporary `InternalVehicle` with the new inner antenna is created.
        // A `KeyExchangeServiceApp` is then connected via this temporary `InternalVehicle` for the vehicle wide offline pairing. Its result
        // is handled in `handleKeyExchangeServiceResult`, which unregisters the temporary inner antenna again.
        val vin = keyExchangeInformation.vin
        val antenna = keyExchangeInformation.vehicleAntennaIdentifier.antenna
        if (keyExchangeLock.withLock { keyExchangeServiceApp } != null) {
            logError { "innerCGXKeyExchangeDidSucceeded(): KeyExchangeServiceApp has been not reset after last KeyExchange -> This should never happen" }
            return
        }
        // knownVehicles is read here, outside the dispatcher. A vehicle with this vin but no inner
        // antenna passes the check.
        if (knownVehicles().firstOrNull { it.vin == vin }?.innerAntenna != null) {
            logError { "innerCGXKeyExchangeDidSucceeded(): There is already a paired vehicle for $vin -> This should never happen, since Repairing is not supported" }
            notifyKeyExchangeFailed(vin, GenXError.VehicleAntennaAlreadyPaired)
            resetKeyExchange()
            return
        }

        genXDispatcher.dispatch {
            val temporaryVehicleCreationResult =
                createOrUpdateVehicleWithNewInnerAntenna(
                    VehicleAntenna.Information(
                        VehicleAntenna.Identifier(vin, antenna),
                        keyExchangeInformation.vehicleAntennaKeyPair,
                        keyExchangeInformation.remoteCredentials,
                        keyExchangeInformation.major,
                        keyExchangeInformation.minor,
                    ),
                )
            // A failure that is a GenXError is passed on unchanged. Any other throwable is
            // reported as KeyExchangeClosedUnexpectedly.
            val temporaryVehicleCreationError = temporaryVehicleCreationResult.exceptionOrNull()
            if (temporaryVehicleCreationError == null) {
                val vehicle = temporaryVehicleCreationResult.getOrThrow()
                val kesApp = KeyExchangeServiceApp(vehicle, genXDispatcher, coroutineScope)
                logVerbose { "innerCGXKeyExchangeDidSucceeded(): Setup and try to connect 'KeyExchangeServiceApp' with $vehicle" }
                // Stored before connecting, so from here on cancelKeyExchange and new starts see
                // the service-app path.
                keyExchangeServiceApp = kesApp
                // Each result is handled together with the inner information and the vehicle held
                // by the app.
                keyExchangeResultCollectionJob =
                    kesApp
                        .result
                        .filterNotNull()
                        .onEach { handleKeyExchangeServiceResult(it, keyExchangeInformation, kesApp.vehicle) }
                        .launchIn(coroutineScope)
                kesApp.connectKES()
            } else {
                logWarn("GenX", temporaryVehicleCreationError) { "innerCGXKeyExchangeDidSucceeded(): Failed to create a temporary vehicle or antenna for the vehicle wide offline pairing with $vin" }
                notifyKeyExchangeFailed(vin, if (temporaryVehicleCreationError is GenXError) temporaryVehicleCreationError else GenXError.KeyExchangeClosedUnexpectedly)
                resetKeyExchange()
            }
        }
    }

    /**
     * Only an EncryptedKeyExchangeDelegate is told and cleared. A QR delegate or null only
     * produces a warning and stays stored.
     */
    private fun notifyEncryptedKeyExchangeFailed(
        deviceType: DeviceType,
        error: GenXError,
    ) = keyExchangeLock.withLock {
        (keyExchangeDelegate as? EncryptedKeyExchangeDelegate)?.also {
            it.onEncryptedKeyExchangeFailed(deviceType, error)
            // Since a error occurred, we should not expect more delegate functions
            // to be called.
            keyExchangeDelegate = null
        } ?: logWarn("GenX", null) { "notifyEncryptedKeyExchangeFailed(): keyExchangeDelegate was not set" }
    }

    /**
     * Notifies only a QR delegate, but clears the delegate whatever its type. The QR code is
     * cleared while the key pair is kept.
     */
    private fun notifyKeyExchangeFailed(
        vin: String,
        error: GenXError,
    ) {
        logWarn("GenX", null) { "notifyKeyExchangeFailed(): $vin" }
        keyExchangeLock.withLock {
            (keyExchangeDelegate as? QRKeyExchangeDelegate)?.also {
                it.onKeyExchangeFailed(vin, error)
            } ?: logWarn("GenX", null) { "notifyKeyExchangeFailed(): keyExchangeDelegate was not set" }
            // Since a error occurred, we should not expect more delegate functions
            // to be called.
            keyExchangeDelegate = null
        }
        qrCodeOfActiveKeyExchange = null
    }

    /**
     * onKeyExchangeStarted exists on the base delegate, so both kinds are told. The delegate stays
     * stored for later callbacks.
     */
    private fun notifyKeyExchangeStarted() {
        logVerbose { "notifyKeyExchangeStarted()" }
        keyExchangeLock.withLock {
            keyExchangeDelegate?.onKeyExchangeStarted() ?: logWarn("GenX", null) { "notifyKeyExchangeStarted(): keyExchangeDelegate was not set" }
        }
    }

    /**
     * Tells whichever delegate is stored, then clears the delegate, QR code and key pair. After
     * this a new start of either kind passes the in-progress checks.
     */
    private fun notifyKeyExchangeSucceeded(newVehicleInformation: List<KeyExchangeInformation>) {
        logInfo { "notifyKeyExchangeSucceeded(): new vehicles: ${newVehicleInformation.joinToString()}" }
        keyExchangeLock.withLock {
            keyExchangeDelegate?.onKeyExchangeSucceeded(newVehicleInformation) ?: logWarn("GenX", null) { "notifyKeyExchangeSucceeded(): keyExchangeDelegate was not set" }
            // The key exchange is finished, we should not expect more delegate functions
            // to be called.
            keyExchangeDelegate = null
        }
        qrCodeOfActiveKeyExchange = null
        localKeyPairForKeyExchange = null
    }

    /**
     * Refused with only a log while a service app exists. Otherwise the single outer information
     * is reported and state is reset.
     */
    @Suppress("RequiresGenXDispatch")
    internal fun outerCGXKeyExchangeDidSucceeded(
        keyExchangeInformation: KeyExchangeInformation,
    ) {
        logVerbose { "outerCGXKeyExchangeDidSucceeded(): keyExchangeInformation = $keyExchangeInformation" }
        if (keyExchangeLock.withLock { keyExchangeServiceApp } != null) {
            logError { "outerCGXKeyExchangeDidSucceeded(): KeyExchangeServiceApp has been not reset after last KeyExchange -> This should never happen" }
            return
        }
        notifyKeyExchangeSucceeded(listOf(keyExchangeInformation))
        resetKeyExchange()
    }

    /**
     * Cancels result collection before closing the app, then releases scanning. It leaves the
     * delegate, QR code and key pair to the notify methods and cancelKeyExchange. Each field is
     * nulled, so repeated calls do nothing more.
     */
    private fun resetKeyExchange() {
        logVerbose { "resetKeyExchange()" }
        keyExchangeResultCollectionJob?.cancel()
        keyExchangeResultCollectionJob = null
        keyExchangeServiceApp?.close()
        keyExchangeServiceApp = null
        scanningToken?.close()
        scanningToken = null
    }

    /**
     * Builds RemoteCredentials from the QR code and passes its version as separate major, minor
     * and patch values. A native error is reported asynchronously through cgxKeyExchangeDidFail.
     */
    private fun startKeyExchange(
        qrCode: QRCode,
        keyPair: KeyPair,
    ) {
        logVerbose { "startKeyExchange(): qrCode = $qrCode, $localKeyPairForKeyExchange" }

        if (keyExchangeLock.withLock { keyExchangeServiceApp } != null) {
            logError { "startKeyExchange(): Another key exchange for the inner antenna is already in progress." }
            cgxKeyExchangeDidFail(qrCode.vin, GenXError.KeyExchangeAlreadyInProgress)
            return
        }
        genXDispatcher.dispatch {
            nativeStartKeyExchange(
                qrCode.vin,
                RemoteCredentials(
                    publicKey = qrCode.remotePublicSigningKey,
                    lamSecret = qrCode.remoteTransceiverSecret,
                    advertisementSecret = qrCode.localTransceiverSecret,
                ),
                keyPair,
                qrCode.qrCodeVersion.major,
                qrCode.qrCodeVersion.minor,
                qrCode.qrCodeVersion.patch,
            ).also {
                if (it == null) {
                    notifyKeyExchangeStarted()
                } else {
                    logError(it) { "startKeyExchange(): Failed to start key exchange for ${qrCode.vin}" }
                    cgxKeyExchangeDidFail(qrCode.vin, it)
                }
            }
        }
    }

    /**
     * Without a token it fetches the scanning manager. If that is gone, the failure callback runs
     * synchronously with a Bluetooth Disabled error. Otherwise scanForKeyExchange is launched in
     * coroutineScope and receives both callbacks, so the start continues later from that
     * coroutine. With a token, the success callback runs at once on the caller's thread.
     */
    private fun startScanningIfNecessary(
        startScanningSucceeded: () -> Unit,
        startScanningFailed: (GenXError) -> Unit,
    ) {
        if (scanningToken == null) {
            logVerbose { "startScanningIfNecessary(): Start scanning" }
            val scanningManager = scanningManager.get()
            if (scanningManager == null) {
                val error = GenXError.Bluetooth(BluetoothError.Disabled)
                logError(error) { "startScanningIfNecessary(): Could not start Scanning because ScanningManager is not available" }
                startScanningFailed(error)
                return
            }
            coroutineScope.launch {
                StartScanningHandler(
                    scanningManager = scanningManager,
                    manager = this@KeyExchangeManager,
                    startScanningSucceeded = startScanningSucceeded,
                    startScanningFailed = startScanningFailed,
                )(this)
            }
        } else {
            logVerbose { "startScanningIfNecessary(): Scanning already active" }
            startScanningSucceeded()
        }
    }

    /**
     * Two paths. With no service app, the native cancel runs on the dispatcher and its outcome is
     * returned. With a service app, the vehicle is told of the cancel if connected and the
     * temporary inner antenna is removed, then success is always returned. Both paths clear the
     * delegate and QR code without calling it back.
     */
    internal suspend fun cancelKeyExchange(): Result<Unit> {
        logVerbose { "cancelKeyExchange()" }
        val keyExchangeServiceApp = keyExchangeLock.withLock { keyExchangeServiceApp }
        if (keyExchangeServiceApp == null) {
            logVerbose { "cancelKeyExchange(): KeyExchangeServiceApp was not setup yet, initial KeyExchange with the antenna is canceled" }
            val result =
                genXDispatcher.dispatch<Unit> {
                    val error = nativeCancelKeyExchange()
                    if (error == null) Result.success(Unit) else Result.failure<Unit>(error)
                }

            // State is reset even when the native cancel returned an error.
            resetKeyExchange()
            keyExchangeLock.withLock {
                keyExchangeDelegate = null
            }
            qrCodeOfActiveKeyExchange = null
            return result
        } else {
            logVerbose { "cancelKeyExchange(): KeyExchangeServiceApp was setup and Key Exchange via KeyExchangeServiceApp will be canceled" }
            // The canceled message is sent only over a live connection. The antenna removal below
            // happens in both cases.
            if (keyExchangeServiceApp.isConnected) {
                logVerbose { "cancelKeyExchange(): KeyExchangeServiceApp is connected, KES Canceled message will be sent" }
                keyExchangeServiceApp.sendKESCanceledMessageToVehicleAndCloseConnection()
            }
            genXDispatcher.dispatch {
                val vehicle = keyExchangeServiceApp.vehicle
                logVerbose { "cancelKeyExchange(): Inner Antenna of vehicle ${vehicle.vin} was created for the KeyExchangeServiceApp only and will be reset now" }
                resetInnerAntennaAfterKeyExchange(vehicle)
            }
            resetKeyExchange()

            keyExchangeLock.withLock {
                keyExchangeDelegate = null
            }
            qrCodeOfActiveKeyExchange = null
            return Result.success(Unit)
        }
    }

    /**
     * Reports KeyExchangeClosedUnexpectedly only when a QR code is stored, so an encrypted
     * exchange gets no callback. Clearing the weak reference makes later scanning starts fail with
     * Bluetooth Disabled.
     */
    fun close() {
        logVerbose { "close()" }
        qrCodeOfActiveKeyExchange?.vin?.also {
            notifyKeyExchangeFailed(it, GenXError.KeyExchangeClosedUnexpectedly)
        }
        resetKeyExchange()
        scanningManager.clear()
    }

    private fun logVerbose(message: () -> String) = log(LogLevel.Verbose, null, message)

    private fun logInfo(message: () -> String) = log(LogLevel.Info, null, message)

    private fun logError(throwable: Throwable? = null, message: () -> String) = log(LogLevel.Error, throwable, message)

    /**
     * The message lambda is handed over unevaluated inside LogMessage, tagged "GenX" and stamped
     * with the current thread's name.
     */
    private fun log(level: LogLevel, throwable: Throwable?, message: () -> String) {
        LCCLog.log(
            LogMessage(
                "GenX",
                level,
                message,
                throwable,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
    }
}
