/*
 * Shows each page of a PDF as one row of a RecyclerView, with one row for every page the renderer
 * reports. Binding a row clears its image and launches a coroutine in the host view's context to
 * render that page. Back on the main thread, the row is resized to the page's aspect ratio and the
 * image is faded in.
 */
package uk.co.obtenix.mybentley.documents.pdf

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.databinding.ListItemPdfRendererPageBinding

internal class PdfViewAdapter(
    private val pdfRendererView: PdfRendererView,
    private val renderer: PdfRendererCore
) : RecyclerView.Adapter<PdfViewAdapter.ViewHolder>(), CoroutineScope {
    /**
     * Coroutines launched by the holders run in the host view's context, so they share its
     * dispatcher and whatever Job it carries.
     */
    override val coroutineContext: CoroutineContext
        get() = pdfRendererView.coroutineContext

    override fun getItemCount(): Int = renderer.getPageCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            ListItemPdfRendererPageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind()

    inner class ViewHolder(private val binding: ListItemPdfRendererPageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var renderJob: Job? = null

        fun bind() {
            val pdfPageView = binding.pageImage
            // Clearing the image first keeps a recycled row from showing its previous page while
            // the new page renders.
            pdfPageView.setImageBitmap(null)

            renderJob?.cancel()
            val position = bindingAdapterPosition
            renderJob = launch {
                // The position is read when bind is called, not when the coroutine runs.
                val bitmap = renderer.renderPage(position)
                setBitmapView(pdfPageView, bitmap)
            }
        }

        private suspend fun setBitmapView(
            pdfPageView: ImageView,
            bitmap: Bitmap?
        ) = withContext(Dispatchers.Main) {
            // A null bitmap leaves the row blank and its size unchanged.
            if (bitmap != null) {
                pdfPageView.layoutParams = pdfPageView.layoutParams.apply {
                    // This keeps the page's aspect ratio at the row's current width. For example,
                    // a 1080 px wide view showing a 600×800 bitmap gets 1080 / 0.75 = 1440 px.
                    height = (pdfPageView.width / (bitmap.width.toFloat() / bitmap.height)).toInt()
                }
                pdfPageView.setImageBitmap(bitmap)

                // Attaches a 300 ms linear fade from fully transparent to opaque.
                val fadeTransition = AlphaAnimation(0f, 1f)
                fadeTransition.interpolator = LinearInterpolator()
                fadeTransition.duration = 300
                pdfPageView.animation = fadeTransition
            }
        }
    }
}
