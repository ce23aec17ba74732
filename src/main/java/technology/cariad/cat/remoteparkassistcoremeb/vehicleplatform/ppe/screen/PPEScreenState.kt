/*
 * Base of the PPE screen states.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState

abstract class PPEScreenState : ScreenStateMachineState()
