/*
 * Shows a PDF held in memory inside a toolbar fragment, with an optional share action. newInstance
 * stores the bytes, title, share flag and file name. onCreateContentView writes the bytes to a
 * cache file, hands that file to the PdfRendererView and remembers it in pdfFile. Tapping the end
 * icon shares the remembered file through a FileProvider URI; if writing or loading failed, a
 * fallback text view is shown and sharing does nothing.
 */
package uk.co.obtenix.mybentley.documents.pdf

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentPdfBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser

class PDFToolbarFragment : ToolBarViewModelFragment<EmptyViewModel>() {

    lateinit var binding: FragmentPdfBinding
    /**
     * pdfByteArray and fileName are only set by newInstance; if they are unset when the view is
     * created, reading them throws and the error branch in onCreateContentView is taken.
     */
    private lateinit var pdfByteArray: ByteArray
    private lateinit var fileName: String
    private var pdfFile: File? = null
    /**
     * Evaluated when the fragment is constructed; newInstance replaces it with the given title.
     */
    private var toolbarTitle = formatString(R.string.pdf_title)
    private var shareEnabled = true
    private val subtitle: String? = null

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPdfBinding.inflate(inflater, container, false)

        // pdfFile is assigned only after loadPdf returns, so a failure at any step leaves it null
        // and sharePdf does nothing.
        try {
            val file = writePdfToCache()
            binding.pdfRendererView.loadPdf(file)
            pdfFile = file
        } catch (e: Exception) {
            super.getEndIconResId()
            binding.pdfRendererView.visibility = View.GONE
            binding.textView.visibility = View.VISIBLE
        }

        return binding.root
    }

    override fun onEndIconClick() {
        sharePdf()
    }

    /**
     * Writes the PDF byte array to a file in the app's cache directory.
     */
    private fun writePdfToCache(): File {
        // Writes into cacheDir/cache, the subdirectory the CSV exporter also uses, so the
        // FileProvider can serve it; an earlier file with the same sanitized name is overwritten.
        val cacheDir = File(getApplicationContext().cacheDir, "cache")
        cacheDir.mkdir()

        val sanitizedFileName = sanitizeFileName(fileName) + ".pdf"

        val file = File(cacheDir, sanitizedFileName)

        BufferedOutputStream(FileOutputStream(file)).use {
            it.write(pdfByteArray)
        }

        return file
    }

    /**
     * Sanitize a file name by replacing dots and spaces with underscores and removing illegal characters.
     */
    private fun sanitizeFileName(name: String): String {
        val reservedChars = listOf('\u0000', '\\', '/', ':', '*', '"', '<', '>', '|')
        val specialChars = listOf('\n', '\r')

        // Dots and spaces become underscores, reserved and line-break characters are dropped, and
        // both halves of surrogate pairs such as emoji are removed; 'Report 1.2' becomes
        // Report_1_2. When nullIfBlank returns null, the name 'output' is used.
        return name.replace(".", "_").replace(" ", "_")
            .filterNot { char ->
                reservedChars.contains(char)
            }.filterNot { char ->
                specialChars.contains(char)
            }.filter { char ->
                !Character.isSurrogate(char)
            }.nullIfBlank() ?: "output"
    }

    fun setToolbarTitle(title: String) {
        this.toolbarTitle = title
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    /**
     * Initiates sharing of the PDF file using a native Android share intent.
     */
    private fun sharePdf() {
        pdfFile?.let {
            try {
                val fileUri =
                    FileProvider.getUriForFile(
                        getApplicationContext(),
                        "uk.co.obtenix.mybentley.provider",
                        it
                    )

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    flags = Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                }

                // Any failure, including getUriForFile rejecting the path, is caught and only
                // logged at debug level, so the user sees no error.
                startShareChooser(getApplicationContext(), shareIntent)
            } catch (e: Exception) {
                L.logDebug { sharePdfErrorMessage() }
            }
        }
    }

    override fun getEndIconResId(): Int =
        if (shareEnabled) R.drawable.ic_share else -1

    override val titleText: String
        get() = toolbarTitle

    companion object {
        /**
         * Companion factory method to create a new instance of PDFToolbarFragment with
         * the required parameters
         */
        fun newInstance(
            pdfByteArray: ByteArray,
            toolbarTitle: String,
            shareEnabled: Boolean,
            fileName: String,
        ): PDFToolbarFragment =
            PDFToolbarFragment().apply {
                // The setters are private extensions in the companion, so only code in this class
                // can fill the private fields.
                viewModel = EmptyViewModel()
                setPdfBytes(pdfByteArray)
                setToolbarTitle(toolbarTitle)
                setShareEnabled(shareEnabled)
                setFileName(fileName)
            }

        private fun PDFToolbarFragment.setPdfBytes(pdfBytes: ByteArray) {
            this.pdfByteArray = pdfBytes
        }

        private fun PDFToolbarFragment.setShareEnabled(shareEnabled: Boolean) {
            this.shareEnabled = shareEnabled
        }
        
        private fun PDFToolbarFragment.setFileName(fileName: String) {
            this.fileName = fileName
        }

        private fun sharePdfErrorMessage() = "sharePDF: The PDF-file could not be shared"
    }
}
