/*
 * Toggles the parent's touch interception around a gesture on the map. A press blocks interception
 * and a release allows it again.
 */
package uk.co.obtenix.mybentley.map.ui

import android.content.Context
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

/**
 * Customized [MapView] that keeps its parent from intercepting touch events
 * while the map is being touched.
 */
class GoogleMapView(context: Context) : MapView(context) {
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The event is nullable, so a null event gives a null action, which matches neither
        // branch.
        val action = ev?.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Keep the parent from intercepting touch events, so the user
                // can move the map instead of the surrounding container.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_UP -> {
                // Let the parent intercept touch events again once the user
                // lifts the finger from this view.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Every event, including a null one, still reaches the normal MapView dispatch, so map
        // gestures keep working whichever branch ran.
        return super.dispatchTouchEvent(ev)
    }
}
