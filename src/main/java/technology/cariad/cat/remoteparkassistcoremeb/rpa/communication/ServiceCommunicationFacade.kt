/*
 * Sits between the vehicle connection layer and a platform-specific service communication, and
 * forwards traffic in both directions. Construction picks either the real P2C channel or a demo
 * one for the configured demo mode, then starts with an unknown-version service communication that
 * reports the PiloPaVersion back once the vehicle reveals it. onReceivedPiloPaVersion then swaps
 * in an MEB, MLB or PPE instance, carrying over its latest data, the delegate and the app status
 * proxy, and replays the last known connection status. Every inbound car event and every connect
 * or disconnect call is queued on dependencies.dispatcher and goes to whichever instance is
 * current when the queued block runs.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.communication

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DemoMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.ServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication.ServiceCommunicationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication.ServiceCommunicationInterface
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatusDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.demo.DemoC2PCommunicationMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.demo.DemoC2PCommunicationMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.communication.MEBServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.communication.MLBServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.communication.PPEServiceCommunication

/**
 * Facade for all communication handling that is required to exchange data with the vehicle.
 *
 * It forwards the events received from the vehicle to the current service communication on the dispatcher.
 *
 * Selection of the concrete instances is based by the determined PiloPaVersion. After the concrete serviceCommunication
 * is set the connection data needs to be updated.
 *
 * The demo customization is applied here, as well as the fallback to the real *MDK-libraries* is handled.
 *
 * @param p2CCommunicating Receives an instance, that is based on the *MDK-libraries* and used by the real *MDK*.
 * @param enabledVehiclePlatforms A set of enabled vehicle platforms.
 * @param debugConfig contains the resources, that are always required and in special cases provides customized versions.
 */
class ServiceCommunicationFacade(
    p2CCommunicating: P2CCommunicating,
    latestConnectionData: ConnectionData?,
    private val dependencies: RemoteParkAssistDependencies,
    private val enabledVehiclePlatforms: Set<PiloPaVersion>,
    private val debugConfig: DebugConfig,
    private val onReconnect: () -> Unit,
    private val onReadyForMDK: (Boolean) -> Unit,
) : C2PListening, ServiceCommunicationInterface {

    /**
     * Delegate that receives the communication events. It is handed to the current service communication.
     */
    internal var delegate: ServiceCommunicationDelegate? = null
        set(value) {
            field = value
            // Pushed to the current instance at once; setServiceCommunication reads the stored
            // field again, so the delegate follows every later swap.
            serviceCommunication.delegate = value
        }

    /**
     * Contains a prepared and updated version of the object, that communicates in the same way as the real *meb,mlb,ppe* communication.
     *
     * It is determined at construction based on the configured demo mode.
     */
    internal val concreteP2CCommunicating: P2CCommunicating

    /**
     * Contains the concrete Service P2C communication object.
     *
     * It may be promoted to a different instance, once the PiloPaVersion has been determined by the vehicle.
     * Consequently, it refers always to the correct instance, once the PiloPaVersion has been determined.
     */
    internal var serviceCommunication: ServiceCommunication
        /**
         * Only init and setServiceCommunication assign it, and the latter also rewires the
         * delegate and the app status proxy to the new instance.
         */
        private set

    /**
     * Kept as the concrete proxy type so that wrappedDelegate can be repointed; appStatusDelegate
     * exposes the same object only through the interface.
     */
    private val appStatusDelegateFacade: AppStatusDelegateFacade

    /**
     * Proxy object for the private AppStatusDelegate of the current service communication.
     */
    internal val appStatusDelegate: AppStatusDelegate

    /**
     * concreteP2CCommunicating must be assigned first because the unknown-version instance is
     * built with it. determineP2CCommunicating hands this facade to the demo channels before
     * serviceCommunication is assigned.
     */
    init {
        // Fixed for the facade's lifetime; every service communication created later, including
        // after a version swap, receives this same channel.
        concreteP2CCommunicating = determineP2CCommunicating(debugConfig.demoModeWithoutP2CCommunication, p2CCommunicating)
        // The version is not known yet, so construction always starts with the unknown-version
        // instance, fed from the possibly null last connection data.
        serviceCommunication = createUnknownServiceCommunication(
            latestConnectionData = ServiceCommunicationData.createDefault(latestConnectionData),
            p2CCommunicating = concreteP2CCommunicating
        )

        appStatusDelegateFacade = AppStatusDelegateFacade()
        // The proxy first points at the unknown-version instance; setServiceCommunication repoints
        // it on each swap.
        appStatusDelegateFacade.wrappedDelegate = serviceCommunication
        // Callers keep this one proxy object, so a reference they obtained stays valid across
        // swaps.
        appStatusDelegate = appStatusDelegateFacade
    }

    /**
     * The three platform factories pass identical shared settings and callbacks; only the
     * constructed class differs.
     */
    private fun createMEBServiceCommunication(
        latestServiceCommunicationData: ServiceCommunicationData,
        p2CCommunicating: P2CCommunicating
    ): MEBServiceCommunication {
        return MEBServiceCommunication(
            latestServiceCommunicationData = latestServiceCommunicationData,
            p2CCommunicating = p2CCommunicating,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig,
            dispatcher = dependencies.dispatcher,
            logger = dependencies.logger,
            onReconnect = onReconnect,
            onReadyForMDK = onReadyForMDK
        )
    }

    /**
     * Same arguments as the MEB factory, building the MLB variant.
     */
    private fun createMLBServiceCommunication(
        latestServiceCommunicationData: ServiceCommunicationData,
        p2CCommunicating: P2CCommunicating
    ): MLBServiceCommunication {
        return MLBServiceCommunication(
            latestServiceCommunicationData = latestServiceCommunicationData,
            p2CCommunicating = p2CCommunicating,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig,
            dispatcher = dependencies.dispatcher,
            logger = dependencies.logger,
            onReconnect = onReconnect,
            onReadyForMDK = onReadyForMDK
        )
    }

    /**
     * Same arguments as the MEB factory, building the PPE variant.
     */
    private fun createPPEServiceCommunication(
        latestServiceCommunicationData: ServiceCommunicationData,
        p2CCommunicating: P2CCommunicating
    ): PPEServiceCommunication =
        PPEServiceCommunication(
            latestServiceCommunicationData = latestServiceCommunicationData,
            p2CCommunicating = p2CCommunicating,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig,
            dispatcher = dependencies.dispatcher,
            logger = dependencies.logger,
            onReconnect = onReconnect,
            onReadyForMDK = onReadyForMDK
        )

    /**
     * Maps a determined version to its platform instance, always using the facade's single
     * concreteP2CCommunicating channel.
     */
    private fun createServiceCommunication(
        targetPiloPaVersion: PiloPaVersion,
        latestServiceCommunicationData: ServiceCommunicationData
    ): ServiceCommunication {
        return when (targetPiloPaVersion) {
            is PiloPaVersion.MEB ->
                createMEBServiceCommunication(
                    latestServiceCommunicationData = latestServiceCommunicationData,
                    p2CCommunicating = concreteP2CCommunicating
                )
            is PiloPaVersion.MLB ->
                createMLBServiceCommunication(
                    latestServiceCommunicationData = latestServiceCommunicationData,
                    p2CCommunicating = concreteP2CCommunicating
                )
            is PiloPaVersion.PPE ->
                createPPEServiceCommunication(
                    latestServiceCommunicationData = latestServiceCommunicationData,
                    p2CCommunicating = concreteP2CCommunicating
                )
            else -> {
                // Any version other than MEB, MLB or PPE yields a fresh unknown-version instance,
                // which is again wired to onReceivedPiloPaVersion and can report later.
                dependencies.logger.info("createServiceCommunication($targetPiloPaVersion): UnknownServiceCommunication")
                createUnknownServiceCommunication(
                    latestConnectionData = latestServiceCommunicationData,
                    p2CCommunicating = concreteP2CCommunicating
                )
            }
        }
    }

    /**
     * Passing ::onReceivedPiloPaVersion is how version detection flows back into the facade; this
     * factory is the only place that callback is wired.
     */
    private fun createUnknownServiceCommunication(
        latestConnectionData: ServiceCommunicationData,
        p2CCommunicating: P2CCommunicating
    ): UnknownPiloPaVersionServiceCommunication =
        UnknownPiloPaVersionServiceCommunication(
            latestServiceCommunicationData = latestConnectionData,
            p2CCommunicating = p2CCommunicating,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig,
            dispatcher = dependencies.dispatcher,
            logger = dependencies.logger,
            onReceivedPiloPaVersion = ::onReceivedPiloPaVersion,
            onReconnect = onReconnect,
            onReadyForMDK = onReadyForMDK
        )

    /**
     * Used as an expression, the when must cover every DemoMode value, so adding a mode requires a
     * new branch here.
     */
    private fun determineP2CCommunicating(
        demoMode: DemoMode,
        realP2CCommunicating: P2CCommunicating
    ): P2CCommunicating =
        when(demoMode) {
            // Demo channels receive the facade itself as their ServiceCommunicationInterface and
            // replace the real channel, which is then ignored.
            DemoMode.MLB_PARKING_IN,
            DemoMode.MLB_PARKING_OUT ->
                DemoC2PCommunicationMLB(
                    c2pListening = this,
                    dispatcher = dependencies.dispatcher,
                    logger = dependencies.logger,
                    debugConfig = debugConfig
                )
            DemoMode.MEB_PARKING_IN,
            DemoMode.MEB_PARKING_OUT ->
                DemoC2PCommunicationMEB(
                    c2pListening = this,
                    dispatcher = dependencies.dispatcher,
                    logger = dependencies.logger,
                    debugConfig = debugConfig
                )
            // Only with demo mode inactive is the real channel passed to the constructor used.
            DemoMode.INACTIVE -> realP2CCommunicating
        }

    /**
     * Method is triggered, once the concrete PiloPaVersion is determined.
     */
    private fun onReceivedPiloPaVersion(determinedPiloPaVersion: PiloPaVersion) {
        // NotSet and NotSupported leave the current instance in place; no swap and no status
        // replay happen.
        when (determinedPiloPaVersion) {
            is PiloPaVersion.NotSet,
             is PiloPaVersion.NotSupported -> {   }
            else -> {
                // Captured before the swap so the new instance starts from the data the old one
                // last held.
                val lastServiceCommunicationData = serviceCommunication.latestServiceCommunicationData
                // The swap, with delegate and proxy rewiring, happens before the replay, so events
                // raised by the replayed status reach the current delegate.
                setServiceCommunication(
                    createServiceCommunication(
                        targetPiloPaVersion = determinedPiloPaVersion,
                        latestServiceCommunicationData = lastServiceCommunicationData
                    )
                )
                // Replays the connection status the old instance last recorded, for example an
                // already established connection, so the new instance's state matches the existing
                // link instead of starting from scratch.
                serviceCommunication.onConnectionStateChanged(
                    connectionStatus = lastServiceCommunicationData.connectionData.connectionStatus
                )
            }
        }
    }

    private fun setServiceCommunication(value: ServiceCommunication) {
        // Assigned first, so dispatched blocks that run after this call already see the new
        // instance.
        serviceCommunication = value
        /** Hand the facade's delegate over to the new instance. */
        value.delegate = delegate
        /** Setup the delegate. All events related to the general App status are redirected to the concrete instance. */
        appStatusDelegateFacade.wrappedDelegate = value
    }

    /**
     * Car events are queued on the dispatcher, and serviceCommunication is read only when the
     * block runs, so an event queued before a swap reaches the instance that is current at
     * execution time.
     */
    override fun carChangedConnectionAllowanceStatus(isConnectionAllowed: Boolean) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.carChangedConnectionAllowanceStatus(
                isConnectionAllowed = isConnectionAllowed
            )
        }
    }

    /**
     * Forwarded the same way as the other car events, so status changes follow the current
     * instance after a swap.
     */
    override fun carChangedConnectionStatus(connectionStatus: ConnectionStatus) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.carChangedConnectionStatus(connectionStatus = connectionStatus)
        }
    }

    /**
     * Both the status and the description are forwarded unchanged to the current instance.
     */
    override fun carDidDetectConnectionError(
        connectionErrorStatus: ConnectionErrorStatus,
        connectionErrorDescription: String
    ) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.carDidDetectConnectionError(
                connectionErrorStatus = connectionErrorStatus,
                connectionErrorDescription = connectionErrorDescription
            )
        }
    }

    /**
     * Not part of the implemented interfaces; like the events, the call is dispatched and reaches
     * the instance current when it runs.
     */
    fun connect() {
        dependencies.dispatcher.dispatchToRPAThread { serviceCommunication.connect() }
    }

    /**
     * onDisconnectCalled is forwarded unchanged and may be null; the facade itself never invokes
     * it.
     */
    override fun disconnect(
        connectionErrorStatus: ConnectionErrorStatus,
        onDisconnectCalled: (() -> Unit)?
    ) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.disconnect(
                connectionErrorStatus = connectionErrorStatus,
                onDisconnectCalled = onDisconnectCalled
            )
        }
    }

    /**
     * car2PhoneMode is passed through as the raw Int without interpretation here.
     */
    override fun receivedAdvertisementFromCar(car2PhoneMode: Int) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.receivedAdvertisementFromCar(
                car2PhoneMode = car2PhoneMode
            )
        }
    }

    /**
     * Payload, address, priority and queuing flag are forwarded as received, with no filtering in
     * the facade.
     */
    override fun receivedMessageFromCar(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.receivedMessageFromCar(
                payload = payload,
                address = address,
                priority = priority,
                requiresQueuing = requiresQueuing
            )
        }
    }

    /**
     * Send window changes follow the same dispatch path, so they reach the instance current when
     * the block runs.
     */
    override fun sendWindowStatusChanged(status: SendWindowStatus) {
        dependencies.dispatcher.dispatchToRPAThread {
            serviceCommunication.sendWindowStatusChanged(status = status)
        }
    }

    /**
     * Proxy interface for the app status updates.
     * It allows to hand over a different AppStatusDelegate instance, while the interface is always the same.
     *
     * This gives the facade the control and the serviceCommunication the capability to send the updated messages.
     */
    class AppStatusDelegateFacade : AppStatusDelegate {

        /**
         * Null until the facade's init assigns it; while null, each forwarding method below drops
         * the status through the null-safe call, and afterwards each forwards unchanged to the
         * wrapped delegate.
         */
        var wrappedDelegate: AppStatusDelegate? = null

        override fun lifecycleDidChange(status: AppStatus) {
            wrappedDelegate?.lifecycleDidChange(status = status)
        }

        override fun safetyInstructionDidChange(status: AppStatus) {
            wrappedDelegate?.safetyInstructionDidChange(status = status)
        }

        override fun screenDidChange(status: AppStatus) {
            wrappedDelegate?.screenDidChange(status = status)
        }

        override fun sideEffectTriggered(status: AppStatus) {
            wrappedDelegate?.sideEffectTriggered(status = status)
        }

        override fun touchPositionDidChange(status: AppStatus) {
            wrappedDelegate?.touchPositionDidChange(status = status)
        }

        override fun userActionDidChange(status: AppStatus) {
            wrappedDelegate?.userActionDidChange(status = status)
        }
    }
}
