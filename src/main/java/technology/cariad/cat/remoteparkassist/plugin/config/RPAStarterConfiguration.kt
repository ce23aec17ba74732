package technology.cariad.cat.remoteparkassist.plugin.config

import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig

/**
 * RPA starter configuration
 *
 * @property backgroundSceneConfig background scene configuration, may be `null`
 * @property isClosingWindowsSupported whether closing the windows is supported
 */
data class RPAStarterConfiguration(
    val backgroundSceneConfig: BackgroundSceneConfig?,
    val isClosingWindowsSupported: Boolean
)
