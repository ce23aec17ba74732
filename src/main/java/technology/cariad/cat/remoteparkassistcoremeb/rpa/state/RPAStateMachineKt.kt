/*
 * Extension accessors that read typed fields from the untyped data payload of state machine
 * inputs, for use in RPAStateMachine's transition builder. Each one uses a safe cast, so a payload
 * of another type gives null instead of throwing.
 */
@file:JvmName("RPAStateMachineKt")

package technology.cariad.cat.remoteparkassistcoremeb.rpa.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RPACarData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ConnectionChangedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput

fun ConnectionChangedInput.getConnectionErrorStatus(): ConnectionErrorStatus? =
    (data as? ConnectionData)?.connectionErrorStatus

fun ConnectionChangedInput.getConnectionStatus(): ConnectionStatus? =
    (data as? ConnectionData)?.connectionStatus

fun MessageReceivedInput.getPiloPaVersion(): PiloPaVersion? =
    (data as? RPACarData)?.piloPaVersion

/**
 * Null either when the payload is not ConnectionData or when it has no advertisement mode.
 */
fun ConnectionChangedInput.isCarReadyForRPA(): Boolean? =
    (data as? ConnectionData)?.carAdvertisementMode?.isCarReadyForRPA

fun ConnectionChangedInput.isConnectionToCarAllowed(): Boolean? =
    (data as? ConnectionData)?.isConnectionToCarAllowed
