/*
 * Adds nothing to CoordinatorLayout.Behavior; it only exposes the constructor used for XML
 * inflation.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

internal class PeekHeightBehavior<T : View>(
    context: Context, attrs: AttributeSet?
) : CoordinatorLayout.Behavior<T>(context, attrs)
