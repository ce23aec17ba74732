/*
 * Scanning token that holds only a weak reference to its VehicleManagerImpl. Closing it asks that
 * manager to stop the scan for this token and then drops the reference, which leaves the token
 * invalid.
 */
package technology.cariad.cat.genx

import java.lang.ref.WeakReference
import java.util.UUID
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal class ScanningTokenImpl(
    override val identifier: UUID,
    private val vehicleManagerReference: WeakReference<VehicleManagerImpl>,
) : ScanningManager.ScanningToken {
    /**
     * Tokens are equal only when they share the same WeakReference object and identifier, since
     * WeakReference keeps identity equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScanningTokenImpl

        if (vehicleManagerReference != other.vehicleManagerReference) return false
        if (identifier != other.identifier) return false

        return true
    }

    override fun toString(): String {
        return "ScanningToken(identifier='$identifier')"
    }

    /**
     * Hashing the identifier alone stays consistent with equals, because equal tokens always share
     * it.
     */
    override fun hashCode(): Int {
        return identifier.hashCode()
    }

    override fun close() {
        val message = LogMessage(
            "GenX",
            LogLevel.Verbose,
            { "close(): token = $this" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
        LCCLog.log(message)
        // If the manager is gone or the token was already closed, only a warning is logged, so a
        // repeated close does nothing else.
        vehicleManagerReference.get()?.stopScanningForToken(this) ?: logWarn("GenX", null) {
            "close(): VehicleManagerReference was 'null', maybe the token was closed already."
        }
        vehicleManagerReference.clear()
    }

    /**
     * True until close clears the reference or the manager is garbage collected.
     */
    override fun isValid(): Boolean {
        return vehicleManagerReference.get() != null
    }
}
