/*
 * Owns one set of state machine, navigation controller and service-communication facade, built and
 * wired together, and rebuilds the whole set when the facade reports a reconnect. Car connection
 * events, lifecycle changes and touch positions are forwarded to whichever facade or controller is
 * current at call time. start stores the caller's callbacks and delegate, then starts navigation
 * and connects. stop asks the facade to shut down and finishes cleanup in its callback. The stored
 * start arguments let a reconnect restart the flow and keep onFinish from firing more than once.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.ServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.communication.ServiceCommunicationFacade
import technology.cariad.cat.remoteparkassistcoremeb.rpa.factory.RPACoordinatorFactory
import technology.cariad.cat.remoteparkassistcoremeb.rpa.factory.RPAViewModelFactory
import technology.cariad.cat.remoteparkassistcoremeb.rpa.state.RPAStateMachine

/**
 * Manager responsible to handling all the application flows for Remote Parking
 */
@Suppress("TooManyFunctions")
class RPANavigationManager(
    private val p2CCommunicating: P2CCommunicating,
    private val dependencies: RemoteParkAssistDependencies,
    private val trajectoryConfig: TrajectoryConfig,
    private val enabledVehiclePlatforms: Set<PiloPaVersion>,
    private val debugConfig: DebugConfig
) : C2PListening, TouchPositionListening, LifecycleListening {
    /**
     * Null until start is called and again after onStop; onReconnect only restarts the flow while
     * this is set.
     */
    private var startArguments: StartArguments? = null

    /**
     * Replaced on each reconnect, so readers must fetch it again instead of keeping a reference.
     */
    internal var rpaStateMachine: RPAStateMachine
        private set
    internal var navigationController: NavigationController
        private set
    private var serviceCommunicationFacade: ServiceCommunicationFacade

    init {
        // The first setup has no earlier connection data, so the facade starts from null.
        val (stateMachine, navController, serviceCommunicationFacade) = createInitSetup(null)
        this.rpaStateMachine = stateMachine
        this.navigationController = navController
        this.serviceCommunicationFacade = serviceCommunicationFacade
    }

    /**
     * Builds a fresh state machine, a controller that drives it and a facade seeded with the given
     * connection data. It then wires the facade to report to the controller and the controller to
     * report app status through the facade.
     */
    private fun createInitSetup(
        latestConnectionData: ConnectionData?
    ): Triple<RPAStateMachine, NavigationController, ServiceCommunicationFacade> {
        val stateMachine = RPAStateMachine()
        val navigationController = NavigationController(
            dependencies = dependencies,
            stateMachine = stateMachine,
            coordinatorFactory = RPACoordinatorFactory(
                RPAViewModelFactory(dependencies, trajectoryConfig),
                dependencies
            ),
        )
        val serviceCommunication = ServiceCommunicationFacade(
            p2CCommunicating = p2CCommunicating,
            latestConnectionData = latestConnectionData,
            dependencies = dependencies,
            enabledVehiclePlatforms = enabledVehiclePlatforms,
            debugConfig = debugConfig,
            onReconnect = { onReconnect() },
            onReadyForMDK = ::onReadyForMDK
        )

        serviceCommunication.delegate = navigationController
        navigationController.setAppStatusDelegate(serviceCommunication.appStatusDelegate)
        return Triple(stateMachine, navigationController, serviceCommunication)
    }

    @Suppress("ReturnCount")
    private fun onReconnect() {
        dependencies.logger.debug("RPANavigationManager.onReconnect()")
        // This reads the property getter, so the data comes from the facade about to be replaced,
        // before the local of the same name below shadows it.
        val latestConnectionData = serviceCommunication
            .latestServiceCommunicationData
            .connectionData

        val (stateMachine, navController, serviceCommunication) = createInitSetup(
            latestConnectionData.copy(connectionErrorStatus = ConnectionErrorStatus.NoError)
        )
        this.rpaStateMachine = stateMachine
        this.navigationController = navController
        this.serviceCommunicationFacade = serviceCommunication

        // If start was never called or onStop already ran, the rebuilt objects stay idle.
        val startArguments = startArguments ?: return

        onStart(startArguments.navigationDelegate)
    }

    private fun onStart(navigationDelegate: NavigationDelegate) {
        // The controller's finish callback routes through stop, so ending navigation also shuts
        // the facade down.
        navigationController.start(navigationDelegate) { stop() }
        serviceCommunicationFacade.connect()
    }

    private fun onStop() {
        navigationController.stop()

        // startArguments is cleared before onFinish runs, so a repeated onStop or a later
        // reconnect cannot call it again or restart the flow.
        val startArguments = startArguments
        if (startArguments != null) {
            this.startArguments = null
            startArguments.onFinish()
        }

        dependencies
            .dispatcher
            .cancelAllDispatchJobs()
    }

    /**
     * Each car event goes to the facade current at call time, so events after a reconnect reach
     * the rebuilt one.
     */
    override fun carChangedConnectionAllowanceStatus(isConnectionAllowed: Boolean) {
        serviceCommunicationFacade.carChangedConnectionAllowanceStatus(
            isConnectionAllowed = isConnectionAllowed
        )
    }

    override fun carChangedConnectionStatus(connectionStatus: ConnectionStatus) {
        serviceCommunicationFacade.carChangedConnectionStatus(
            connectionStatus = connectionStatus
        )
    }

    override fun carDidDetectConnectionError(
        connectionErrorStatus: ConnectionErrorStatus,
        connectionErrorDescription: String
    ) {
        serviceCommunicationFacade.carDidDetectConnectionError(
            connectionErrorStatus,
            connectionErrorDescription
        )
    }

    internal val concreteP2CCommunicating: P2CCommunicating
        get() = serviceCommunicationFacade.concreteP2CCommunicating

    internal val serviceCommunication: ServiceCommunication
        get() = serviceCommunicationFacade.serviceCommunication

    override fun lifecycleChanged(lifecycle: Lifecycle) {
        navigationController.lifecycleChanged(lifecycle)
    }

    fun onReadyForMDK(isReady: Boolean) {
        dependencies.logger.info("RPANavigationManager.onReadyForMDK() - isReady: $isReady")
        // Does nothing when no start arguments are stored.
        startArguments?.onReadyForMDK?.invoke(isReady)
    }

    override fun receivedAdvertisementFromCar(car2PhoneMode: Int) {
        serviceCommunicationFacade.receivedAdvertisementFromCar(car2PhoneMode)
    }

    override fun receivedMessageFromCar(
        payload: ByteArray,
        address: Long,
        priority: Byte,
        requiresQueuing: Boolean
    ) {
        serviceCommunicationFacade.receivedMessageFromCar(payload, address, priority, requiresQueuing)
    }

    override fun sendWindowStatusChanged(status: SendWindowStatus) {
        serviceCommunicationFacade.sendWindowStatusChanged(status)
    }

    internal fun start(
        navigationDelegate: NavigationDelegate,
        onFinish: () -> Unit,
        onReadyForMDK: (Boolean) -> Unit
    ) {
        // Stored before connecting, so a reconnect during or after connect can replay onStart with
        // the same delegate.
        startArguments = StartArguments(
            onFinish = onFinish,
            onReadyForMDK = onReadyForMDK,
            navigationDelegate = navigationDelegate
        )

        onStart(navigationDelegate)
    }

    internal fun stop() {
        // onStop runs only when the facade invokes the shutdown callback, so controller stop and
        // onFinish follow the shutdown.
        serviceCommunicationFacade.disconnect(onDisconnectCalled = { onStop() })
    }

    override fun touchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    ) {
        // Goes to the current controller, which changes on reconnect.
        navigationController.touchPositionChanged(
            xPositionPx,
            yPositionPx,
            deviceDisplayWidthPx,
            deviceDisplayHeightPx,
            multiTouchCount,
            touchEnded
        )
    }
}
