/*
 * Puts subclass content into a shared container layout inside a Material bottom sheet dialog.
 * onCreateView inflates the container, captures its back icon and close button, passes
 * isFullHeight to isCancelable, then calls initBottomSheet to set up the sheet's behaviour. The sheet is
 * sized and expanded right away if its content is already laid out. Otherwise this waits for a
 * one-shot layout listener, so the height it reads is the measured one.
 */
package uk.co.obtenix.mybentley.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.databinding.FragmentBottomSheetContainerBinding
import uk.co.obtenix.mybentley.ui.applyTopMarginForIme
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.ui.setOnHiddenListener
import uk.co.obtenix.mybentley.util.kotlin.viewLifecycleProperty

abstract class BottomSheetFragment : BottomSheetDialogFragment() {

    companion object

    /**
     * Set in onCreateView; initBottomSheet reads it, so it must only run after inflation.
     */
    var binding: FragmentBottomSheetContainerBinding by viewLifecycleProperty()

    private var backIcon: AppCompatImageView by viewLifecycleProperty()

    private var closeButton: TextView by viewLifecycleProperty()

    /**
     * Read in onCreateView and passed to isCancelable before the sheet is set up.
     */
    abstract fun isFullHeight(): Boolean

    fun initBottomSheet() {
        val coordinatorLayout = binding.coordinatorLayout
        val linearLayout = binding.linearLayout
        // The behaviour is taken from the inner linear layout, so the sheet's height comes from
        // that view.
        val behavior = BottomSheetBehavior.from(binding.linearLayout)
        coordinatorLayout.applyTopMarginForIme(20.dpToPx(ApplicationContextProvider.applicationContext))

        // The sheet can only be sized once its content has been laid out
        if (linearLayout.isLaidOut && !linearLayout.isLayoutRequested) {
            behavior.isHideable = isCancelable
            // Uses the content's current height, which is only meaningful once layout has
            // finished, hence the check above.
            behavior.peekHeight = linearLayout.height
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            linearLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first means the sheet is sized on the first layout
                    // change only, not on every later relayout.
                    v.removeOnLayoutChangeListener(this)
                    behavior.isHideable = isCancelable
                    behavior.peekHeight = linearLayout.height
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            })
        }

        // Registered on both paths, whether sizing ran at once or was deferred.
        behavior.setOnHiddenListener { dismiss() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBottomSheetContainerBinding.inflate(inflater, container, false)
        backIcon = binding.closeIcon
        closeButton = binding.titleText
        isCancelable = isFullHeight()
        // Runs before the root view is returned, so on the first creation the layout check usually
        // fails and sizing is deferred.
        initBottomSheet()

        return binding.root
    }
}
