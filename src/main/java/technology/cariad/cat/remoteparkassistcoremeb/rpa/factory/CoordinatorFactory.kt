/*
 * Builds a navigation coordinator for a state-machine state. It first asks a view-model factory
 * for a controller, then wraps that controller with the shared dependencies. Subclasses only fix
 * the state type and the factory.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.CoordinatorController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController

abstract class CoordinatorFactory<T : StateMachineState>(
    private val viewModelFactory: ViewModelFactory<T>,
    private val dependencies: RemoteParkAssistDependencies
) {

    /**
     * Returns null whenever the view-model factory returns null, so states without a screen get no
     * coordinator.
     */
    fun createCoordinator(screenState: T): CoordinatorController? {
        val viewModelController: ViewModelController? = viewModelFactory.createViewModelController(screenState)
        return viewModelController?.let {
            CoordinatorController(it, dependencies)
        }
    }
}
