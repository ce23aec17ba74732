/*
 * The colors of the park-assist screens, grouped by role (backgrounds, foregrounds, lines,
 * disabled, accent, states and notifications), plus the gradients and transparency fractions. Each
 * group lists its values from the primary one on, in the order the theme passes them.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * As a data class, two schemes with equal groups compare equal, and copy() can replace one group,
 * e.g. copy(accent = newAccent) keeps the other ten groups as they are.
 */
data class RpaColorScheme(
    val background: Background,
    val foreground: Foreground,
    val line: Line,
    val disabled: Disabled,
    val accent: Accent,
    val critical: Critical,
    val success: Success,
    val caution: Caution,
    val notification: Notification,
    val gradient: Gradient,
    val transparencies: Transparencies
) {
    /**
     * Callers pick a color by its ordinal name, so adding a level means adding a constructor
     * parameter that every place building a scheme must then pass.
     */
    data class Background(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color,
        val quinary: Color,
        val senary: Color,
        val septenary: Color
    )
    data class Foreground(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color,
        val quinary: Color,
        val senary: Color
    )
    data class Line(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color,
        val quinary: Color,
        val senary: Color,
        val septenary: Color
    )
    /**
     * Disabled is the largest color group, with eight entries running up to octonary.
     */
    data class Disabled(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color,
        val quinary: Color,
        val senary: Color,
        val septenary: Color,
        val octonary: Color
    )
    data class Accent(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color,
        val quinary: Color
    )
    /**
     * Critical, Success and Caution have the same three-level shape but stay separate types, so
     * one cannot be passed where another is expected.
     */
    data class Critical(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color
    )
    data class Success(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color
    )
    data class Caution(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color
    )
    data class Notification(
        val primary: Color,
        val secondary: Color,
        val tertiary: Color,
        val quaternary: Color
    )
    /**
     * Gradients hold Brush values rather than Color, so each entry can be any Compose brush and
     * not just a single flat color.
     */
    data class Gradient(val radial: Radial, val linear: Linear) {
        data class Radial(val primary: Primary) {
            data class Primary(
                val primary: Brush,
                val secondary: Brush,
                val tertiary: Brush,
                val quaternary: Brush,
                val quinary: Brush,
                val senary: Brush,
                val septenary: Brush,
                val octonary: Brush
            )
        }

        // Linear gradients split into a four-brush primary set and cool, warm and temperature sets
        // of two, one and one brushes.
        data class Linear(val primary: Primary, val cool: Cool, val warm: Warm, val temperature: Temperature) {
            data class Primary(
                val primary: Brush,
                val secondary: Brush,
                val tertiary: Brush,
                val quaternary: Brush
            )
            data class Cool(
                val primary: Brush,
                val secondary: Brush
            )
            data class Warm(
                val primary: Brush
            )
            data class Temperature(
                val primary: Brush
            )
        }
    }

    /**
     * Unlike every other group, these are plain Float values rather than colors or brushes.
     */
    data class Transparencies(
        val primary: Float,
        val secondary: Float,
        val tertiary: Float
    )
}
