package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

/**
 * This [DebugConfig] data class holds the [demoModeWithoutP2CCommunication] configuration.
 */
data class DebugConfig(
    val demoModeWithoutP2CCommunication: DemoMode = DemoMode.INACTIVE,
    val customHighPrioIntervalInMilliseconds: Long? = null,
    val shouldBlockSendingDuringFullSendWindow: Boolean = true,
    val piloPaVersion: PiloPaVersion = PiloPaVersion.NotSet
)
