/*
 * Binds CoordinatorFactory to ScreenStateMachineState and RPAViewModelFactory, so coordinators
 * come from the platform-dispatching view-model factory without added behaviour.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState

class RPACoordinatorFactory(
    viewModelFactory: RPAViewModelFactory,
    dependencies: RemoteParkAssistDependencies
) : CoordinatorFactory<ScreenStateMachineState>(viewModelFactory, dependencies)
