/*
 * Abstract base for extended obstacle images that inherits the screen-sized imageSize.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import android.content.Context

abstract class ExtendedObstaclesConfig(context: Context) : ImagesConfig(context)
