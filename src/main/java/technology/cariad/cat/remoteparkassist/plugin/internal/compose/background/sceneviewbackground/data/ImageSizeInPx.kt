/*
 * The size in pixels an image of the 3-D background is drawn at.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

data class ImageSizeInPx(val width: Int, val height: Int)
