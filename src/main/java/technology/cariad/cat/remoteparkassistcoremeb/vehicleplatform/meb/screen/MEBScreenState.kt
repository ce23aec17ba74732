/*
 * Base of the MEB screen states.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState

abstract class MEBScreenState : ScreenStateMachineState()
