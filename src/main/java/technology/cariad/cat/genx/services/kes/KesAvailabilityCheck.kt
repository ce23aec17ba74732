/*
 * Runs after the key exchange service connects and branches on whether the transport has the
 * static information request address registered. If it is registered, it asks the app to send the
 * static information request. Otherwise it publishes NoOuterPairingRequired as the app's result
 * and closes the connection. Each call takes exactly one of these two paths and logs a verbose
 * message first.
 */
package technology.cariad.cat.genx.services.kes

import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal suspend fun kesAvailabilityCheck(
    scope: CoroutineScope,
    transport: VehicleAntennaTransport,
    app: KeyExchangeServiceApp,
    connection: VehicleAntennaTransport.Connection,
) {
    if (transport.isAddressRegistered(KeyExchangeServiceApp.STATIC_INFO_REQUEST)) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                {
                    "onKESConnected(): KeyExchangeService is available on vehicle ${app.vehicle.vin} -> Request 'StaticInformation'"
                },
                null,
                scope.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        app.sendStaticInformationRequest()
    } else {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                {
                    "onKESConnected(): KeyExchangeService is not available on vehicle ${app.vehicle.vin} -> close connection and notify KES completed"
                },
                null,
                scope.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // The result is set before close, so it already holds the outcome when the connection goes
        // away.
        app._result.value = KeyExchangeServiceApp.Result.NoOuterPairingRequired
        connection.close()
    }
}
