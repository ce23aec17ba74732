package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

import kotlin.time.Duration

/**
 * Time elapsed input.
 *
 * @param timeSinceStateStarted Elapsed time.
 */
data class TimeElapsedInput (val timeSinceStateStarted: Duration) : StateMachineInput()
