/*
 * Marks functions, properties and parameters that must only be used on the GenX dispatcher
 * (GenXDispatcher.dispatch), because they call into or are called from the native core.
 */
package technology.cariad.cat.genx

@Retention(AnnotationRetention.SOURCE)
annotation class RequiresGenXDispatch
