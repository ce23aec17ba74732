/*
 * Starts scanning for clients through ScanningManager and reports the outcome. On success it logs
 * at verbose level, stores the returned token on KeyExchangeManager and calls
 * startScanningSucceeded. On failure it logs a warning and may call startScanningFailed.
 */
package technology.cariad.cat.genx.keyexchange

import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.ScanningManager
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal class StartScanningHandler(
    private val scanningManager: ScanningManager,
    private val manager: KeyExchangeManager,
    private val startScanningSucceeded: () -> Unit,
    private val startScanningFailed: (error: GenXError) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val returnToken = scanningManager.startScanningForClients()
        // The token is assigned to the manager before startScanningSucceeded runs, so the callback
        // can already read it.
        returnToken.fold(onSuccess = {
            val message = LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "startScanningIfNecessary(): Scanning started" },
                null,
                scope.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
            LCCLog.log(message)
            manager.scanningToken = it
            startScanningSucceeded()
        }, onFailure = {
            scope.logWarn("GenX", it) { "startScanningIfNecessary(): Could not start Scanning" }
            if (it is GenXError) {
                // Only GenXError failures reach startScanningFailed. Any other throwable is just
                // logged, and neither callback fires.
                startScanningFailed(it)
            }
        })
    }
}
