package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

/**
 * Receives AppStatus change notifications, one callback per property. Each callback is passed the
 * whole status, and the new value is read from it.
 */
interface AppStatusDelegate {
    fun lifecycleDidChange(status: AppStatus)
    fun safetyInstructionDidChange(status: AppStatus)
    fun screenDidChange(status: AppStatus)
    fun sideEffectTriggered(status: AppStatus)
    fun touchPositionDidChange(status: AppStatus)
    fun userActionDidChange(status: AppStatus)
}
