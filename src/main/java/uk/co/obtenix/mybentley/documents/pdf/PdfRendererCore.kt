/*
 * Renders pages of a PDF file to bitmaps with PdfRenderer and caches each one as a PNG named by
 * page number in cacheDir/pdf_cache. Construction clears that cache and opens the file. renderPage
 * then checks the page count and tries the cache; otherwise it renders, stores and returns a new
 * bitmap. All rendering is serialized on the instance.
 */
package uk.co.obtenix.mybentley.documents.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L

/**
 * Provides API for rendering a PDF document
 */
internal class PdfRendererCore(
    private val context: Context,
    pdfFile: File,
    private val quality: Quality
) {
    private var renderer: PdfRenderer? = null
    private val cacheDirName = "pdf_cache"

    init {
        // The cache is cleared before opening because cached files are keyed only by page number,
        // so bitmaps from an earlier document would otherwise be served for this one.
        resetCacheDirectory()
        openPdf(pdfFile)
    }

    /**
     * Opens a PDF file for rendering.
     */
    fun openPdf(pdfFile: File) {
        try {
            val fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(fileDescriptor)
        } catch (e: Exception) {
            // On failure, renderer stays null, getPageCount returns 0 and every renderPage call
            // returns null.
            L.logError(e) { openErrorMessage() }
        }
    }

    /**
     * Deletes everything in the cache directory by deleting and recreating it to clear old bitmaps.
     */
    fun resetCacheDirectory() {
        with(File(context.cacheDir, cacheDirName)) {
            if (exists()) deleteRecursively()
            mkdirs()
        }
    }

    /**
     * Returns a rendered bitmap for a specific page index.
     * If cached version exists, it will be returned instead of re-rendering.
     */
    suspend fun renderPage(pageNo: Int): Bitmap? {
        return withContext(Dispatchers.IO) {
            // PdfRenderer allows only one open page at a time, so concurrent calls on the IO
            // dispatcher are serialized here.
            synchronized(this@PdfRendererCore) {
                // Indices at or beyond the count return null; negative indices pass this check,
                // and any exception from openPage is caught below, which also gives null.
                if (getPageCount() <= pageNo) {
                    return@withContext null
                }

                val bitmap = getBitmapFromCache(pageNo)

                if (bitmap != null) {
                    return@withContext bitmap
                }

                try {
                    // Acquire current page and open it
                    renderer?.apply {
                        val page = openPage(pageNo)

                        if (page != null) {
                            // Page size is in points, scaled by quality.ratio: a 595 by 842 page
                            // with ratio 2 gives a 1190 by 1684 ARGB_8888 bitmap, about 8 MB.
                            val newBitmap = Bitmap.createBitmap(
                                page.width * quality.ratio,
                                page.height * quality.ratio,
                                Bitmap.Config.ARGB_8888,
                            )

                            page.render(newBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                            // Closing before caching frees the renderer for the next page.
                            page.close()

                            try {
                                writeBitmapToCache(pageNo, newBitmap)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            return@withContext newBitmap
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                null
            }
        }
    }

    /**
     * Returns the total number of pages in the opened PDF.
     */
    fun getPageCount(): Int {
        return renderer?.pageCount ?: 0
    }

    private fun getBitmapFromCache(pageNo: Int): Bitmap? {
        val targetFile = File(File(context.cacheDir, cacheDirName), "$pageNo")

        if (targetFile.exists()) {
            try {
                return BitmapFactory.decodeFile(targetFile.absolutePath)
            } catch (e: Exception) {
                L.logWarn { decodeErrorMessage() }
            }
        }

        return null
    }

    private fun writeBitmapToCache(pageNo: Int, bitmap: Bitmap) {
        // Create the destination file if it doesn't exist
        val dest = File(File(context.cacheDir, cacheDirName), "$pageNo").apply {
            createNewFile()
        }

        // Write image into destination file
        val out = dest.outputStream()

        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)

        out.flush()
        out.close()
    }

    companion object {
        private fun openErrorMessage() = "error opening PDF file"
        private fun decodeErrorMessage() = "getBitmapFromCache(): could not decode bitmap"
    }
}
