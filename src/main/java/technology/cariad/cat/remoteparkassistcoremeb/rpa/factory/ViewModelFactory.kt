/*
 * Contract for turning a state-machine state of type T into a view-model controller, or into null
 * when none applies.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController

interface ViewModelFactory<T : StateMachineState> {

    fun createViewModelController(screenState: T): ViewModelController?
}
