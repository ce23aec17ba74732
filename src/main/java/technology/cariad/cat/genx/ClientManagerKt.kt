/*
 * Creates and destroys the native counterpart of a ClientManager and logs each step at verbose
 * level. nativeCreate passes the manager and its CGX transport byte to native code and returns the
 * handle it gets back. nativeDestroy logs the manager's current reference and then releases the
 * native side. Only destruction is marked as requiring GenX dispatch.
 */
@file:JvmName("ClientManagerKt")

package technology.cariad.cat.genx

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

private external fun extNativeCreate(clientManager: ClientManager, cgxTransportType: Byte): Long

fun ClientManager.nativeCreate(cgxTransportType: Byte): Long {
    val logMessage = LogMessage(
        "GenX", LogLevel.Verbose, { "nativeCreate(): Create ClientManager for $cgxTransportType" }, null,
        correctedClassFromThisDoNotUse(), Thread.currentThread().name
    )
    LCCLog.log(logMessage)
    // The returned long is the native handle, and it is passed back without any check here.
    return extNativeCreate(this, cgxTransportType)
}

@RequiresGenXDispatch
private external fun extNativeDestroy(clientManager: ClientManager)

@RequiresGenXDispatch
fun ClientManager.nativeDestroy() {
    // Logs the reference before destruction, so the log records which handle was released.
    val logMessage = LogMessage(
        "GenX", LogLevel.Verbose, { "nativeDestroy(): $reference" }, null,
        correctedClassFromThisDoNotUse(), Thread.currentThread().name
    )
    LCCLog.log(logMessage)
    extNativeDestroy(clientManager = this)
}
