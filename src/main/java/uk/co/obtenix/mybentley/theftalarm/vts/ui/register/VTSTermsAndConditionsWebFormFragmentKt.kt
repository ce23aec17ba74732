/*
 * Adds an extension on UIRequestSendingPresenting that runs a suspend loader for the VTS terms
 * file, showing a loading message and a failure banner, and hands a web form view model to the
 * caller.
 */
@file:JvmName("VTSTermsAndConditionsWebFormFragmentKt")

package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.net.Uri
import de.ixmevex.bentleyconnector.errors.BentleyError
import java.io.File
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner

fun UIRequestSendingPresenting.retrieveVTSLegalWebForm(
    loadVTSTerms: suspend () -> Result<File, BentleyError>,
    onSuccess: (viewModel: VTSTermsAndConditionsWebFormViewModel) -> Unit
) {
    // The loaded File becomes a file Uri through Uri.fromFile before the view model is built, so
    // callers get a form that points at the local copy.
    launchRequestWithProgressAndBanner(
        progressText = resolveString(R.string.vts_legal_web_form_loading),
        block = loadVTSTerms,
        handleSuccess = { file ->
            onSuccess(VTSTermsAndConditionsWebFormViewModel(Uri.fromFile(file)))
        },
        failureTitle = resolveString(R.string.vts_legal_web_form_failure)
    )
}
