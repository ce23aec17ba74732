/*
 * Shows one legal document in a WebView inside a toolbar fragment, chosen by the LegalDocumentType
 * given at construction. onCreateContentView inflates the layout, enables file access on the
 * WebView and makes a first attempt to load the document, whose URL comes from LegacyFileResources
 * keyed by the type's documentId. onViewCreated then observes the current account's legal
 * documents, and each data callback repeats loadWebView, so a document whose URL was not available
 * at first can appear once the documents arrive. The toolbar text is the type's user-facing name.
 */
package uk.co.obtenix.mybentley.settings.legal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fullstory.FS
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.bindables.addLifecycleObserver
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentLegalDocumentDetailsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.settings.legal.userFacingString
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.downloader.legal.LegacyFileResources

class LegalDocumentDetailsFragment(
    private val legalType: LegalDocumentType,
) : ToolBarViewModelFragment<EmptyViewModel>() {

    private val subtitle: String? = null

    private lateinit var binding: FragmentLegalDocumentDetailsBinding

    override var viewModel: EmptyViewModel = EmptyViewModel()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLegalDocumentDetailsBinding.inflate(inflater, container, false)
        with(binding.webView) {
            // Set before loadWebView is called below, so it already applies to the first load.
            settings.allowFileAccess = true
            applySystemBarsPadding()
        }
        loadWebView()
        return binding.root
    }

    /**
     * Returns null when no URL is known for this documentId, and loadWebView then only logs.
     */
    private fun getLegalUrl(): String? {
        return LegacyFileResources.localPath(
            identifier = legalType.documentId
        )
    }

    private fun loadWebView() {
        val legalUrl = getLegalUrl()
        if (legalUrl != null) {
            with(binding.webView) {
                // Runs on every load, including each reload triggered from onViewCreated.
                FS.trackWebView(this)
                loadUrl(legalUrl)
            }
        } else {
            // The WebView is left unchanged; the next legal-documents callback tries again.
            L.logWarn { "loadWebView(): could not load legalUrl for kind: " + legalType.documentId }
        }
    }

    override val title: String? get() {
        return subtitle
    }

    companion object {
        fun newInstance(legalType: LegalDocumentType): LegalDocumentDetailsFragment {
            return LegalDocumentDetailsFragment(legalType)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // reload the document once the legal documents have been loaded
        LoginManager.currentUserAccount?.accountLegalService?.apply {
            // With no current account, no legal service or no loadable, nothing is observed and
            // only the load from onCreateContentView happens. The observer is bound to
            // viewLifecycleOwner, so reloads stop when the view is destroyed.
            getLegalDocumentsLoadable()?.addLifecycleObserver(
                viewLifecycleOwner,
                observer = { loadWebView() },
            )
        }
    }

    override val titleText: String get() {
        return legalType.userFacingString()
    }
}
