/*
 * The park-assist flow as the app drives it through RemoteParkAssist: the car's messages move it
 * from connection establishment through the screens of a maneuver to parking finished, and a
 * fault the car reports ends in the parking-failed screen. The drive screen builds an MLB
 * trajectory with the parking side of the same update.
 */
package technology.cariad.cat.remoteparkassistcoremeb

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.DispatcherCancellable
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PStaticInfoResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionAvailabilityStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionResponseStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PStaticInfoResponseMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionResponseStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverDirectionSideAvailabilityPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverDirectionSideStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverTypeAvailabilityPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverTypePPE
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.NavigationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBTrajectoryBuilder
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBVehicleTrajectory

/**
 * JUnit builds a new instance for each test, so rpa, the dispatcher queue, sent and screens start
 * fresh every time.
 */
class RemoteParkAssistFlowTest {

    /** Runs posted work when the test pumps it; delayed work (the cyclic ticks) is kept aside. */
    private class ManualDispatcher : Dispatcher {
        /**
         * First in, first out; all three dispatch targets share this one queue, so work runs in
         * the order it was posted.
         */
        private val queue = ArrayDeque<() -> Unit>()
        /**
         * Only a zero delay enqueues; for any other delay nothing is stored and the returned
         * cancellable has nothing to remove.
         */
        private fun post(delay: Long, function: () -> Unit): DispatcherCancellable {
            if (delay == 0L) queue.addLast(function)
            // Cancelling removes the function while it is still queued and does nothing once it
            // has run.
            return DispatcherCancellable { queue.remove(function) }
        }
        override fun dispatchToMainThread(delayInMilliseconds: Long, function: () -> Unit) = post(delayInMilliseconds, function)
        override fun dispatchToIOThread(delayInMilliseconds: Long, function: () -> Unit) = post(delayInMilliseconds, function)
        override fun dispatchToRPAThread(delayInMilliseconds: Long, function: () -> Unit) = post(delayInMilliseconds, function)
        /**
         * Drops all queued work without running it.
         */
        override fun cancelAllDispatchJobs() = queue.clear()
        /**
         * Runs until the queue is empty, so work posted by work running in this pump also runs
         * before pump returns.
         */
        fun pump() {
            while (queue.isNotEmpty()) queue.removeFirst().invoke()
        }
    }

    /** Runs posted work at once, as the I/O thread may start it before the poster goes on. */
    private object ImmediateDispatcher : Dispatcher {
        /**
         * The function runs before the cancellable is returned, so cancelling it later has no
         * effect.
         */
        private fun now(function: () -> Unit) = DispatcherCancellable {}.also { function() }
        override fun dispatchToMainThread(delayInMilliseconds: Long, function: () -> Unit) = now(function)
        override fun dispatchToIOThread(delayInMilliseconds: Long, function: () -> Unit) = now(function)
        override fun dispatchToRPAThread(delayInMilliseconds: Long, function: () -> Unit) = now(function)
        override fun cancelAllDispatchJobs() {}
    }

    /**
     * Discards every message, keeping test output quiet.
     */
    private object SilentLogger : Logger {
        override fun warn(message: String, className: String) {}
        override fun error(message: String, className: String) {}
        override fun debug(message: String, className: String) {}
        override fun info(message: String, className: String) {}
        override fun verbose(message: String, className: String) {}
    }

    private val dispatcher = ManualDispatcher()
    /**
     * Address of every phone-to-car message, in send order; payloads are not kept.
     */
    private val sent = mutableListOf<Long>()
    /**
     * Every screen controller navigated to, in order; last() is the one currently shown.
     */
    private val screens = mutableListOf<RPAViewModelController>()

    /**
     * Built with the manual dispatcher, so nothing it posts runs until a helper pumps. The enabled
     * platforms MEB 2.2 and PPE 3.0 match the versions the static info responses in the tests
     * report.
     */
    private val rpa = RemoteParkAssist(
        p2CCommunicating = object : P2CCommunicating {
            override fun sendData(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
                sent += address
            }
            // No-ops; the tests report the connection themselves through
            // carChangedConnectionStatus.
            override fun connect() {}
            override fun disconnect() {}
        },
        dependencies = RemoteParkAssistDependencies(dispatcher, SilentLogger, isClosingWindowsSupported = false),
        trajectoryConfig = TrajectoryConfig.createDefault(),
        enabledVehiclePlatforms = listOf(PiloPaVersion.MEB.V2_2, PiloPaVersion.PPE.V3_0),
        debugConfig = DebugConfig()
    )

    /**
     * Serializes the message and passes its bytes with the address, priority and queuing flag of
     * its definition, as the car link would, then pumps so the handling is done before the caller
     * asserts.
     */
    private fun receive(message: C2PMessage) {
        val definition = message.definition
        rpa.c2pListening.receivedMessageFromCar(message.toBytes(), definition.address, definition.priority, definition.requiresQueuing)
        dispatcher.pump()
    }

    /**
     * High-priority MEB message with the key in range; the stopping reason is NO_ERROR unless a
     * test passes one.
     */
    private fun highPrio(status: FunctionStatusMEB, stoppingReason: StoppingReasonStatusMEB = StoppingReasonStatusMEB.NO_ERROR) =
        receive(C2PHighPrioMessageMEB(functionStatus = status, keyStatus = KeyStatusMEB.KEY_IN_RANGE, stoppingReasonStatus = stoppingReason))

    /**
     * Navigation starts before the connection is reported, so screens captures every navigation
     * from the first one; each step is pumped before the next.
     */
    private fun startAndConnect() {
        rpa.startNavigation(
            navigationDelegate = object : NavigationDelegate {
                override fun navigateTo(viewModelController: RPAViewModelController) {
                    screens += viewModelController
                }
            },
            onFinish = {},
            onReadyForMDK = {}
        )
        dispatcher.pump()
        rpa.c2pListening.carChangedConnectionStatus(ConnectionStatus.CONNECTED)
        dispatcher.pump()
    }

    /**
     * Brings the flow to a running MEB 2.2 car: connected, static info reporting RUNNING with
     * parking in available, then maneuver info with parking in active.
     */
    private fun connectToMebCar() {
        startAndConnect()
        receive(
            C2PStaticInfoResponseMessageMEB(
                majorVersion = 2u,
                minorVersion = 2u,
                functionResponseStatus = FunctionResponseStatusMEB.RUNNING,
                functionAvailabilityStatus = FunctionAvailabilityStatusMEB.PARKING_IN
            )
        )
        receive(C2PNormalPrioManeuverInfoMessageMEB(parkingManeuverActiveStatus = ParkingManeuverActiveStatusMEB.PARKING_IN))
    }

    // The user holds the unlock control; that accepts the safety instruction.
    private fun unlockTouchDiagnosis() {
        // The cast throws unless the current screen is the touch diagnosis, so callers must have
        // reached it first.
        val touchDiagnosis = screens.last() as RPAViewModelController.TouchDiagnosis
        touchDiagnosis.startUnlock()
        // Pumped between start and finish so the work startUnlock posts runs before finishUnlock.
        dispatcher.pump()
        touchDiagnosis.finishUnlock()
        dispatcher.pump()
    }

    @Test
    fun parkingInMovesThroughEachScreenToFinished() {
        connectToMebCar()
        // The first navigation, not the current one, is checked here.
        assertTrue(screens.first() is RPAViewModelController.ConnectionEstablishment)
        // the static info response starts the cyclic phone-to-car messages
        assertTrue(sent.isNotEmpty())

        // After STARTING_UP the current screen must be the touch diagnosis, as the unlock casts to
        // it.
        highPrio(FunctionStatusMEB.STARTING_UP)
        unlockTouchDiagnosis()
        highPrio(FunctionStatusMEB.ENGINE_READY_TO_START)
        assertTrue(screens.last() is RPAViewModelController.DriveActivation)
        highPrio(FunctionStatusMEB.IN_PROGRESS)
        assertTrue(screens.last() is RPAViewModelController.Drive)
        highPrio(FunctionStatusMEB.FINISHED)
        assertTrue(screens.last() is RPAViewModelController.ParkingFinished)
    }

    @Test
    fun ppeParkingOutGoesThroughScenarioSelection() {
        // Uses no MEB messages: the PPE static info carries version 3.0 and no function
        // availability.
        startAndConnect()
        receive(C2PStaticInfoResponseMessagePPE(majorVersion = 3u, minorVersion = 0u, functionResponseStatus = FunctionResponseStatusPPE.RUNNING))
        // Left parallel parking out is active and both parallel sides are available; the message
        // is kept to send again with the other side.
        val maneuver = C2PNormalPrioManeuverInfoMessagePPE(
            parkingManeuverDirectionSideStatus = ParkingManeuverDirectionSideStatusPPE.LEFT_PARALLEL_PARKING_OUT,
            parkingManeuverType = ParkingManeuverTypePPE.PARALLEL,
            parkingManeuverDirectionSideAvailability = ParkingManeuverDirectionSideAvailabilityPPE(
                isLeftParallelParkingOutAvailable = true,
                isRightParallelParkingOutAvailable = true
            ),
            parkingManeuverTypeAvailability = ParkingManeuverTypeAvailabilityPPE(isParallelManeuverAvailable = true),
            keyStatus = KeyStatusPPE.KEY_IN_RANGE
        )
        receive(maneuver)
        fun ppe(status: FunctionStatusPPE) = receive(C2PHighPrioMessagePPE(functionStatus = status))
        ppe(FunctionStatusPPE.STARTING_UP)
        // PPE reaches the touch diagnosis too, and this test goes on to READY_TO_START without the
        // unlock.
        assertTrue(screens.last() is RPAViewModelController.TouchDiagnosis)
        ppe(FunctionStatusPPE.READY_TO_START)
        val selection = screens.last() as RPAViewModelController.ScenarioSelection
        // The current scenario follows the direction side the car reports, here
        // LEFT_PARALLEL_PARKING_OUT.
        assertEquals(ScenarioSelectionOption.LEFT_PARALLEL, selection.getCurrentScenario())
        // Both parallel sides are offered, as both availability flags are true.
        assertTrue(selection.getEnabledScenarios().containsAll(setOf(ScenarioSelectionOption.LEFT_PARALLEL, ScenarioSelectionOption.RIGHT_PARALLEL)))

        // the user picks the other side; the selection waits until the car reports it
        selection.changeScenario(ScenarioSelectionOption.RIGHT_PARALLEL)
        dispatcher.pump()
        assertTrue(selection.isWaitingForScenarioConfirmation())
        // The copy changes only the direction side, so the car now confirms the right side picked
        // above.
        receive(maneuver.copy(parkingManeuverDirectionSideStatus = ParkingManeuverDirectionSideStatusPPE.RIGHT_PARALLEL_PARKING_OUT))
        assertEquals(ScenarioSelectionOption.RIGHT_PARALLEL, selection.getCurrentScenario())
        assertTrue(selection.isScenarioConfirmationSuccessful())

        // After the selection, the same statuses as in the MEB flow lead from drive activation to
        // parking finished.
        ppe(FunctionStatusPPE.ENGINE_READY_TO_START)
        assertTrue(screens.last() is RPAViewModelController.DriveActivation)
        ppe(FunctionStatusPPE.IN_PROGRESS)
        assertTrue(screens.last() is RPAViewModelController.Drive)
        ppe(FunctionStatusPPE.FINISHED)
        assertTrue(screens.last() is RPAViewModelController.ParkingFinished)
    }

    @Test
    fun aResumableAbortEndsInParkingFailed() {
        // Unlocks right after connecting, without a STARTING_UP status first.
        connectToMebCar()
        unlockTouchDiagnosis()
        highPrio(FunctionStatusMEB.IN_PROGRESS)
        assertTrue(screens.last() is RPAViewModelController.Drive)

        highPrio(FunctionStatusMEB.ABORTED_RESUMING_POSSIBLE, StoppingReasonStatusMEB.OBSTACLE_DETECTED)
        assertTrue(screens.last() is RPAViewModelController.ParkingFailed)
        // Checks that the abort leads to the failed screen once, not repeatedly.
        assertEquals(1, screens.count { it is RPAViewModelController.ParkingFailed })
    }

    @Test
    fun mlbTrajectoryIsBuiltWithTheParkingSideOfTheSameValues() {
        // Built directly, without RemoteParkAssist and with the immediate dispatcher, so each
        // onStateValuesChange has finished its work when it returns.
        val drive = DriveViewModelController(
            RemoteParkAssistDependencies(ImmediateDispatcher, SilentLogger, isClosingWindowsSupported = false),
            TrajectoryConfig.createDefault()
        )
        // The point count is taken from the points given; the start pose is the origin at angle 0.
        fun trajectory(vararg points: Vector2D) =
            MLBVehicleTrajectory(points.size, false, TrajectoryDirectionStatus.FORWARD, PointWithAngle(Vector2D(), 0.0), points.toList())
        // Copies the initial MLB state values and replaces only the trajectory and the parking
        // side; the arguments are positional, so they must follow the constructor's order.
        fun mlb(side: ParkingSideStatus, trajectory: MLBVehicleTrajectory) = MLBStateValues.getInitial().run {
            MLBStateValues(
                stoppingReasonStatus, obstacleStatus, functionStatus, gearState, keyStatus, isUndoPossible, isBadConnectionQuality,
                parkingManeuverStatus, isElectricalVehicle, trajectory, isUndoActionSupported, side, currentScenario
            )
        }
        // Three points one unit apart along x.
        val straightOn = trajectory(Vector2D(1.0, 0.0), Vector2D(2.0, 0.0), Vector2D(3.0, 0.0))
        // a sharp turn as the last move, which the filter lets through only when the parking side is straight
        val turn = trajectory(Vector2D(1.0, 0.0), Vector2D(2.0, 0.0), Vector2D(2.0, 1.0)).copy(isLastMove = true)

        // First update: LEFT side with the straight path; second: STRAIGHT side with the turn.
        drive.onStateValuesChange(mlb(ParkingSideStatus.LEFT, straightOn))
        drive.onStateValuesChange(mlb(ParkingSideStatus.STRAIGHT, turn))

        // The reference builder gets the same two trajectories, with isParkingSideStraight false
        // for LEFT and true for STRAIGHT, and NONE as movement status.
        val expected = MLBTrajectoryBuilder(TrajectoryConfig.createDefault()).run {
            updateTrajectory(straightOn, DriveMovementStatus.NONE, isParkingSideStraight = false)
            updateTrajectory(turn, DriveMovementStatus.NONE, isParkingSideStraight = true)
            trajectory
        }
        // Equal only if the controller paired each trajectory with its own update's side; had it
        // used LEFT from the first update for the turn, the builder would have been called with
        // false there.
        assertEquals(expected, drive.vehicleTrajectory)
    }
}
