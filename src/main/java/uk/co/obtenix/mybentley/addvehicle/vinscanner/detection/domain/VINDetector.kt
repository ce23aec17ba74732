/*
 * Scans camera frames for a VIN using ML Kit text recognition. It reports a VIN only after reading
 * it consistently across several frames. detect runs one recognition at a time, flattens the
 * result into word elements and passes them to handlePossibleVins. That method normalizes each
 * word, keeps the first one that matches the pattern and tallies it in the shared results history
 * until it repeats often enough to be reported.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.detection.domain

import android.content.Context
import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.closeQuietly
import uk.co.obtenix.mybentley.addvehicle.vinscanner.domain.AbstractVINDetector
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.util.kotlin.replaceAllPairs
import java.util.Locale

internal class VINDetector(
    private val context: Context,
    private val vinRegex: String = "[A-Z0-9]{17}",
    private val vinReplaceList: List<Pair<String, String>> = listOf(
        "I" to "1",
        "Q" to "0",
        "O" to "0",
        "]" to "J"
    ),
    vinDetectedCallback: (vin: String) -> Unit,
) : AbstractVINDetector(vinDetectedCallback) {

    private val textRecognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    override fun detect(
        bitmap: Bitmap,
        rotationDegrees: Int,
        errorCallback: (error: VINScannerError.Detector?) -> Unit
    ) {
        // setReleased(true) acts as a busy flag: later frames return here until the task
        // completes and clears it. Once a VIN is accepted, isDetecting stops all further work.
        if (released || detecting) return
        released = true

        val image = InputImage.fromBitmap(bitmap, rotationDegrees)
        textRecognizer.process(image).apply {
            addOnSuccessListener {
                if (!it.text.isBlank()) {
                    L.logDebug { "process: successfully detected text ${it.text}" }
                }
                // Blocks are flattened to lines and then to elements, so each word is matched on
                // its own. A 17-character VIN must therefore arrive as a single element.
                val imageProxyLines = it.textBlocks.flatMap { block -> block.lines }
                val allTextLines = imageProxyLines.flatMap { line -> line.elements }
                handlePossibleVins(allTextLines)
                released = false
            }
            // Runs after both success and failure, passing null when the task has no exception.
            addOnCompleteListener {
                released = false
                errorCallback(it.exception?.let { exception -> VINScannerError.Detector(exception) })
            }
        }
    }

    override fun release() {
        textRecognizer.closeQuietly()
    }

    fun handlePossibleVins(textBlocks: List<Text.Element>) {
        val regex = Regex("^$vinRegex\\z")
        val plainTextEntries: List<String> = textBlocks
            .map { it.text.uppercase(Locale.getDefault()).replaceAllPairs(vinReplaceList) }
        val lettersVinCandidate: List<String> = plainTextEntries.filter { it.matches(regex) }
        val vinCandidate = lettersVinCandidate.firstOrNull()

        vinCandidate?.let {
            // A VIN repeated in each frame counts 0, then 1, then 2, so it is reported on its
            // third reading.
            val count = results.count { entry ->
                entry == vinCandidate
            }

            // A candidate is accepted once it was already seen in two earlier frames
            if (count == 2) {
                detecting = true
                launch(Dispatchers.Main.immediate) {
                    vinDetectedCallback(it)
                }
            } else {
                // Keep only the most recent 20 candidates
                if (results.size >= 20) {
                    results.removeAt(0)
                }
                results.add(vinCandidate)
            }
        }
    }

    companion object
}
