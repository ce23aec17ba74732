/*
 * Base of the PPE states inside one screen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState

abstract class PPESubScreenState : SubScreenStateMachineState()
