/*
 * Process-wide holder for the single active park assist instance, shared through a StateFlow.
 */
package technology.cariad.cat.remoteparkassist.plugin

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.model.RemoteParkAssistInstance
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassistcoremeb.RemoteParkAssist

internal object RPARunningManager {
    private val instanceState = MutableStateFlow<RemoteParkAssistInstance?>(null)
    val instanceFlow: StateFlow<RemoteParkAssistInstance?>
        get() = instanceState.asStateFlow()
    /**
     * Null whenever no instance is held.
     */
    val remoteParkAssist: RemoteParkAssist? get() = instanceFlow.value?.rpaCore
    val isRunning: Boolean
        get() = instanceFlow.value != null
    private fun describeInstance(rpaInstance: RemoteParkAssistInstance?): String {
        return "trackRPAInstance(rpaInstance = $rpaInstance)"
    }

    /**
     * Calls are serialized on this object. The order is fixed: the old instance is closed first,
     * then the new one is published to collectors, and only then does the old instance's finish
     * callback run, so the callback already sees the replacement.
     */
    @Synchronized
    fun replaceInstance(rpaInstance: RemoteParkAssistInstance?) {
        logDebug { describeInstance(rpaInstance) }

        val previousInstance = instanceFlow.value

        previousInstance?.close()

        instanceState.update { rpaInstance }

        previousInstance?.onRPAFinish?.invoke()
    }
}
