/*
 * Shows a six-page swipeable pager with a page indicator and a close icon. The fragment builds the
 * page list, hands the adapter two callbacks (scroll forward, or close) and wires the indicator to
 * the pager. Closing, from the icon, the last page's button or system back, leaves through the
 * same method, which pops the back stack and then calls markAsSeen on the view model. The view
 * model observes the fragment lifecycle from onCreate until onDestroy.
 */
package uk.co.obtenix.mybentley.whatsnew.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentWhatsnewBinding
import uk.co.obtenix.mybentley.ui.applyPaddingInsets
import uk.co.obtenix.mybentley.ui.applyTopMarginInsets
import uk.co.obtenix.mybentley.ui.applyTopPaddingInsets
import uk.co.obtenix.mybentley.whatsnew.data.model.WhatsNewItem
import uk.co.obtenix.mybentley.whatsnew.ui.viewmodel.WhatsNewViewModel

class WhatsNewFragment :
    AppViewModelFragment<WhatsNewViewModel>() {

    companion object {
        private fun onCloseClick(listener: () -> Unit, it: View) {
            listener()
        }

        /**
         * Animates to the following page. The adapter calls this only for pages before the last,
         * so the index never passes the end.
         */
        private fun scrollToNext(binding: FragmentWhatsnewBinding) {
            binding.pager.setCurrentItem(binding.pager.currentItem + 1, true)
        }

        /**
         * Every close path reaches this method, so the view model's markAsSeen runs once per
         * close, after the pop.
         */
        private fun closeWhatsNew(whatsNewFragment: WhatsNewFragment) {
            whatsNewFragment.popBackStack()
            whatsNewFragment.viewModel.markAsSeen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is registered as a lifecycle observer here and removed in onDestroy, so
        // it follows this fragment's lifecycle events in between.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentWhatsnewBinding.inflate(inflater, container, false).apply {
            // These lambdas capture this binding and this fragment, so the adapter can move the
            // pager or close the screen without holding references to either.
            val scrollToNextListener = { scrollToNext(this) }
            val closeListener = { closeWhatsNew(this@WhatsNewFragment) }
            iconView.setOnClickListener { onCloseClick(closeListener, it) }
            val adapter = WhatsNewItemAdapter(scrollToNextListener, closeListener).apply {
                // The six pages are fixed, and their strings are resolved through formatString
                // each time the view is created. Because the adapter starts empty, the diff
                // inserts all six.
                submitList(listOf(
                    WhatsNewItem(
                        R.drawable.whats_new_item_1,
                        formatString(R.string.whats_new_item_1_title),
                        formatString(R.string.whats_new_item_1_description)
                    ),
                    WhatsNewItem(
                        R.drawable.whats_new_item_2,
                        formatString(R.string.whats_new_item_2_title),
                        formatString(R.string.whats_new_item_2_description)
                    ),
                    WhatsNewItem(
                        R.drawable.whats_new_item_3,
                        formatString(R.string.whats_new_item_3_title),
                        formatString(R.string.whats_new_item_3_description)
                    ),
                    WhatsNewItem(
                        R.drawable.whats_new_item_4,
                        formatString(R.string.whats_new_item_4_title),
                        formatString(R.string.whats_new_item_4_description)
                    ),
                    WhatsNewItem(
                        R.drawable.whats_new_item_5,
                        formatString(R.string.whats_new_item_5_title),
                        formatString(R.string.whats_new_item_5_description)
                    ),
                    WhatsNewItem(
                        R.drawable.whats_new_item_6,
                        formatString(R.string.whats_new_item_6_title),
                        formatString(R.string.whats_new_item_6_description)
                    )
                ))
            }
            pager.adapter = adapter
            // The indicator takes the pager here, and the next line reaches that same pager
            // through the indicator's nullable property. If the property is null, the limit is
            // skipped.
            indicator.setViewPager(pager)
            // With six pages, a limit of 4 keeps up to four neighbours on each side alive. From
            // page 0 that covers pages 1 to 4, and only page 5 is created lazily.
            indicator.viewPager?.offscreenPageLimit = 4
            // Inset padding and margins keep the pager, the close icon and the indicator clear of
            // the system bars.
            pager.applyTopPaddingInsets()
            iconView.applyTopMarginInsets()
            indicator.applyPaddingInsets()
        }.root
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    /**
     * System back closes as the close icon does and consumes the press.
     */
    override fun onBackPressed(): Boolean {
        closeWhatsNew(this)
        return true
    }

    /**
     * The title is resolved when the property is initialised, not on each read.
     */
    override val title: String? = formatString(R.string.whats_new_title)
}
