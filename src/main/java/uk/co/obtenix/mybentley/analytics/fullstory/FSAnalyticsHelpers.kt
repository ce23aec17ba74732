/*
 * Tags views with FullStory's exclusion class so that recording leaves them out.
 */
package uk.co.obtenix.mybentley.analytics.fullstory

import android.view.View
import com.fullstory.FS

object FSAnalyticsHelpers {
    fun excludeView(view: View) {
        FS.addClass(view, "fs-exclude")
    }

    fun excludeViews(views: List<View>) {
        views.forEach { excludeView(it) }
    }
}
