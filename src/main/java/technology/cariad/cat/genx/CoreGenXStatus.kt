/*
 * The status codes that the native CoreGenX calls return. success (0) is the only code that
 * checkStatus treats as OK; a raw value that matches no entry reads as internal.
 */
package technology.cariad.cat.genx

enum class CoreGenXStatus(val rawValue: Int) {
    success(0),
    `internal`(1),
    requiredPermissionsMissing(2),
    clientScanFailed(3),
    clientDisabled(4),
    cryptoOperationFailed(5),
    unknownClient(6),
    wrongChannel(7),
    ConnectFailedAndPairingIsInvalid(8);

    /**
     * Text for a status that is not success, for the GenXError.CoreGenX it is reported with.
     */
    fun loadLastStatusMessage(): String = "CoreGenX status $name ($rawValue)"
}

val Int.coreGenXStatus: CoreGenXStatus
    get() = CoreGenXStatus.entries.firstOrNull { it.rawValue == this } ?: CoreGenXStatus.internal
