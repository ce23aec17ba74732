package uk.co.obtenix.mybentley.settings.copyright

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.fullstory.FS

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentCopyrightDetailsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.kotlin.startsWithPrefix

class CopyrightDetailsFragment : ToolBarViewModelFragment<CopyrightDetailsViewModel>() {

    /**
     * Both strings are resolved once, when the fragment is constructed, and the toolbar getters
     * below return them unchanged.
     */
    private val screenTitle = formatString(R.string.settings_about_copyright)
    private val subtitle = formatString(R.string.page_heading_copyright_details)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentCopyrightDetailsBinding = FragmentCopyrightDetailsBinding.inflate(inflater, container, false)

        // The page is loaded from a local file path, not over the network, so the WebView needs
        // file access.
        binding.webView.settings.allowFileAccess = true
        val pb = binding.progressBar

        // Consume long presses so no selection menu appears
        binding.webView.setOnLongClickListener {
            true
        }

        FS.setWebViewClient(binding.webView, CopyrightWebViewClient(pb))
        binding.webView.setHorizontalScrollBarEnabled(false)

        binding.webView.applySystemBarsPadding()

        // The file is generated on IO because doing so writes to disk. If generation returns null,
        // the coroutine stops, nothing is loaded and the progress bar stays visible.
        launch(Dispatchers.IO) {
            val path = viewModel.generateHTMLFile() ?: return@launch
            withContext(Dispatchers.Main) {
                var url = path.absolutePath
                if (!url.startsWith("file://")) {
                    url = "file://$url"
                }
                binding.webView.apply {
                    FS.trackWebView(this)
                    loadUrl(url)
                }
            }
        }

        return binding.root

    }

    override val title: String get() {
        return screenTitle
    }

    override val titleText: String get() {
        return subtitle
    }


    companion object {
        fun newInstance() : CopyrightDetailsFragment {
            val fragment = CopyrightDetailsFragment()
            fragment.viewModel = CopyrightDetailsViewModel()
            return fragment
        }
    }

    class CopyrightWebViewClient(val progressBar: ProgressBar) : WebViewClient() {
        /**
         * Returning true cancels the WebView's own load after the view intent is sent. Returning
         * false, for a null request or any other scheme such as file, lets the WebView load the
         * URL itself.
         */
        override fun shouldOverrideUrlLoading(webview: WebView?, request: WebResourceRequest?): Boolean {
            val uri = request?.url
            if (uri != null) {
                if (uri.startsWithPrefix("http://") || uri.startsWithPrefix("https://")) {
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        // NEW_TASK allows the activity to start from the view's context even when
                        // that context is not an activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    webview?.context?.startActivity(intent)
                    return true
                }
            }
            return false
        }

        override fun onPageFinished(webView: WebView, url: String?) {
            super.onPageFinished(webView, url)
            // This runs for every page that finishes, so the bar is hidden after the first load
            // and stays hidden.
            progressBar.visibility = View.GONE
        }
    }

}
