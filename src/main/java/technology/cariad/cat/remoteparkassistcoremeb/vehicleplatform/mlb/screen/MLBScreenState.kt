/*
 * Base of the MLB screen states.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState

abstract class MLBScreenState : ScreenStateMachineState()
