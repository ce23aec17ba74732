/*
 * Scanning API: a suspending start call returns a Result holding a Closeable token with a UUID and
 * a validity check.
 */
package technology.cariad.cat.genx

import java.io.Closeable
import java.util.UUID

interface ScanningManager {
    suspend fun startScanningForClients(): Result<ScanningToken>

    interface ScanningToken : Closeable {
        override fun close()
        val identifier: UUID
        fun isValid(): Boolean
    }
}
