/*
 * Base for nested RPA state machines. It gives them the same configured tick interval as the
 * top-level machine and one fixed toString label.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.state

import kotlin.time.Duration
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.rpa.data.RPAConfiguration

internal abstract class RPASubStateMachine : StateMachine() {

    override val tickInterval: Duration = RPAConfiguration.durationMillis

    override fun toString(): String = "RPASubStateMachine"

}
