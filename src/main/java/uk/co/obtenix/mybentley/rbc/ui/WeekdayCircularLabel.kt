/*
 * Draws a weekday label as a circle whose look depends on two flags. Setting either flag
 * invalidates the view, and each draw first runs the normal text drawing and then drawLabel.
 * drawLabel squares the view and picks the text colour plus either a filled rounded background or
 * a stroked circle outline. The four enabled/selected combinations exclude each other, so exactly
 * one style applies per draw.
 */
package uk.co.obtenix.mybentley.rbc.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.ui.dpToPx

class WeekdayCircularLabel : AppCompatTextView {
    /**
     * Selected styles use a filled background and unselected ones only draw an outline;
     * reassigning either flag invalidates, so the new style shows on the next draw.
     */
    var labelSelected: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var labelEnabled: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLabel(canvas)
    }

    fun drawLabel(canvas: Canvas) {
        // Clears any earlier background so an outline-only style does not keep the fill left by a
        // previous selected draw.
        setBackgroundResource(0)

        // The larger side becomes the circle's diameter; for example 40 wide by 32 high gives
        // viewSize 40 and center 20.
        val viewSize = if (height > width) {
            height
        } else {
            width
        }.toFloat()
        val center = viewSize / 2

        // Keep the label square so the circle fits
        if (width != height) {
            // TextView's setHeight and setWidth pin both sides to the larger one and request a new
            // layout, so later passes are square.
            height = viewSize.toInt()
            width = viewSize.toInt()
        }


        val circle = Paint()
        circle.style = Paint.Style.STROKE
        circle.flags = Paint.ANTI_ALIAS_FLAG

        if (labelEnabled && labelSelected) {
            setTextColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_selected_text
                )
            )
            val drawable = GradientDrawable()
            // A corner radius of at least half the side rounds the fill fully, turning the square
            // background into a circle.
            drawable.cornerRadius = viewSize
            drawable.setColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_enabled_selected_background
                )
            )
            background = drawable
        } else if (labelEnabled && !labelSelected) {
            setTextColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_enabled_outline
                )
            )
            circle.color = ContextCompat.getColor(
                ApplicationContextProvider.applicationContext,
                R.color.label_enabled_outline
            )
            // The radius is inset by 1dp so the stroke stays inside the view bounds; with center
            // 20 on a screen where 1dp is 3px, the radius is 17.
            canvas.drawCircle(center, center, center - 1.dpToPx(context), circle)
        } else if (!labelEnabled && labelSelected) {
            setTextColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_selected_text
                )
            )
            val drawable = GradientDrawable()
            drawable.cornerRadius = viewSize
            drawable.setColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_disabled_selected_background
                )
            )
            background = drawable
        } else if (!labelEnabled && !labelSelected) {
            setTextColor(
                ContextCompat.getColor(
                    ApplicationContextProvider.applicationContext,
                    R.color.label_disabled_outline
                )
            )
            circle.color = ContextCompat.getColor(
                ApplicationContextProvider.applicationContext,
                R.color.label_disabled_outline
            )
            canvas.drawCircle(center, center, center - 1.dpToPx(context), circle)
        }
    }

}
