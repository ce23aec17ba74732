/*
 * Base of the MEB states inside one screen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState

abstract class MEBSubScreenState : SubScreenStateMachineState()
