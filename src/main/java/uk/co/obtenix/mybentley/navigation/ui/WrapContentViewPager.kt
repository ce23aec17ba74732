/*
 * Lets a ViewPager take its height from a child instead of from the parent's spec. After the
 * normal measure pass, if wrapContent is set, the child at index 0 is measured again with the
 * pager's own specs. Its height, limited by the height spec, then replaces the pager's height, and
 * the width stays as measured.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.min

class WrapContentViewPager(context: Context, attributeSet: AttributeSet?): ViewPager(context, attributeSet) {

    var wrapContent: Boolean = true
    private fun measureHeight(measureSpec: Int, view: View?): Int {
        var result = 0
        val specMode: Int = MeasureSpec.getMode(measureSpec)
        val specSize: Int = MeasureSpec.getSize(measureSpec)
        // An EXACTLY spec always wins. Otherwise the child's height is used: it is capped for
        // AT_MOST and left uncapped for UNSPECIFIED. If there is no child the height is 0. For
        // example, AT_MOST 500 with a child of 620 gives 500.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            if (view != null) result = view.getMeasuredHeight()
            if (specMode == MeasureSpec.AT_MOST) { // Parent imposes a maximum size: don't be larger than it.
                result = min(result, specSize)
            }
        }
        return result

    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (wrapContent) {
            // find the first child view
            adapter
            // This takes index 0 in child order, whichever page that is. It is null when the pager
            // has no children yet.
            val child = getChildAt(0)

            // measure the child with the parent constraints
            child?.let {
                it.measure(widthMeasureSpec, heightMeasureSpec);
            }

            // update the measured height by the child's one
            val width: Int = measuredWidth
            val height: Int = measureHeight(heightMeasureSpec, child)
            setMeasuredDimension(width, height)
        }

    }

}
