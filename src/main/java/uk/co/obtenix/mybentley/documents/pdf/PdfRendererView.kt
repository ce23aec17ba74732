/*
 * Displays a PDF as a vertical list of rendered pages in a pinch-zoom RecyclerView. loadPdf builds
 * a PdfRendererCore for the file and wraps it in a PdfViewAdapter, which also receives this view.
 * It then inflates the recycler layout into this frame. The view is its own coroutine scope on the
 * IO dispatcher, cancelled when a child view is removed.
 */
package uk.co.obtenix.mybentley.documents.pdf

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.recyclerview.pinchzoom.PinchZoomRecyclerView

class PdfRendererView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {

    private lateinit var pdfRendererCore: PdfRendererCore
    private lateinit var pdfViewAdapter: PdfViewAdapter
    private lateinit var recyclerView: PinchZoomRecyclerView

    private val job = SupervisorJob()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    private var quality = Quality.NORMAL

    /**
     * Loads PDF file to this view
     *
     * @param file PDF File
     * @param quality rendering quality
     */
    fun loadPdf(file: File, quality: Quality = this.quality) {
        // Must run before getTotalPageCount, which reads the lateinit core.
        pdfRendererCore = PdfRendererCore(context, file, quality)

        pdfViewAdapter = PdfViewAdapter(this, pdfRendererCore)

        // attachToRoot is false, so the inflated layout is added explicitly with addView.
        addView(LayoutInflater.from(context).inflate(R.layout._pdf_renderer, this, false))

        recyclerView = (findViewById<PinchZoomRecyclerView>(R.id.recyclerView))!!
        recyclerView.adapter = pdfViewAdapter
        // Passing false for reverseLayout keeps pages in top-to-bottom order.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.addOnScrollListener(scrollListener)
    }

    // Status listeners are not supported; the listener is ignored
    fun setStatusListener(back: StatusCallBack?) {
    }

    fun getStatusListener(): StatusCallBack? {
        return null
    }

    fun getTotalPageCount(): Int {
        return pdfRendererCore.getPageCount()
    }

    override fun onViewRemoved(child: View?) {
        // Removing any child cancels the job, after which new coroutines launched in this scope
        // are cancelled immediately.
        job.cancel()
        super.onViewRemoved(child)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int,
        ) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            // Both branches only call getStatusListener, which always returns null, and they
            // discard the result.
            when {
                layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION -> getStatusListener()
                layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION -> getStatusListener()
            }
        }
    }

    interface StatusCallBack
}
