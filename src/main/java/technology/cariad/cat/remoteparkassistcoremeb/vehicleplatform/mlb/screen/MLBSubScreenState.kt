/*
 * Base of the MLB states inside one screen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState

abstract class MLBSubScreenState : SubScreenStateMachineState()
