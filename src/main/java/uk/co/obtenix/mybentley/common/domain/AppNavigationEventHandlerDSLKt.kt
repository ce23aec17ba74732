/*
 * Creates a fresh builder, runs the caller's block on it to set receivers and targets, then builds
 * the handler; fields left unset stay empty.
 */
package uk.co.obtenix.mybentley.common.domain

/**
 * Builds a AppNavigationEventHandler using a DSL builder
 *
 * @param builder
 *   function that builds the AppNavigationEventHandler using a DSL
 * @return
 *   AppNavigationEventHandler
 *
 */
fun buildEventHandler(builder: AppNavigationEventHandlerDSL.() -> Unit): AppNavigationEventHandler {
    val dsl = AppNavigationEventHandlerDSL().apply(builder)
    return dsl.build()
}
