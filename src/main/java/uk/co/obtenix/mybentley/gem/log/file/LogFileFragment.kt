/*
 * Shows one log file as colour-coded lines with a level drop-down and a text filter, and shares
 * that file through the system share sheet. The view model is assigned by newInstance before the
 * fragment is shown, and it carries all the state that the composables read. onCreateView starts
 * loading the lines on the IO dispatcher and builds the Compose view at once, so the list fills in
 * once loading finishes. Every change to a filter control calls applyFilter, and Content then
 * renders filteredLines.
 */
package uk.co.obtenix.mybentley.gem.log.file

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyDropDownMenu
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleyTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.gem.log.LogFile
import uk.co.obtenix.mybentley.logging.LogLevel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser

/**
 * Show log file contents with search filter and export (share log file)
 */
internal class LogFileFragment : BaseFragment() {

    /**
     * Delegated to restorableState under a key built from the view model's qualified class name;
     * it must be assigned (see newInstance) before onCreateView or Content read it.
     */
    private var viewModel: LogFileViewModel by restorableState("viewModel<${LogFileViewModel::class.qualifiedName}>")

    private var assignedTitle: String? = null

    override val title: String? get() {
        return assignedTitle;
    }

    @Composable
    private fun Content() {
        Column(
            modifier = Modifier
                .padding(Spacings.spacing12)
                .fillMaxSize()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // The selection callback ignores the chosen option and only calls applyFilter, so
                // the filter works from whatever state the view model holds.
                BentleyDropDownMenu(
                    onItemSelected = { viewModel.applyFilter() },
                    modifier = Modifier
                        .padding(end = Spacings.spacing12)
                        .fillMaxWidth(0.25f)
                        .height(50.dp), // TODO is this fixed height going to cause problems
                    items = viewModel.levelNames,
                    selectedIndex = viewModel.minLevel
                )
                // The new query is stored before applyFilter runs, so the filter always sees the
                // text just typed.
                BentleyTextField(
                    value = viewModel.searchQuery.value,
                    hint = "Filter",
                    onValueChange = { value ->
                        viewModel.searchQuery.value = value
                        viewModel.applyFilter()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    maxLines = 1
                )
            }
            Row(modifier = Modifier
                .fillMaxSize())
            {
                // Lets the user select and copy text across the displayed log lines.
                SelectionContainer() {
                    LazyColumn(
                        modifier = Modifier.padding(
                            top=Spacings.spacing16
                        )
                    ) {
                        // filteredLines is read during composition, and LazyColumn composes only
                        // the rows that are visible.
                        val list = viewModel.filteredLines
                        // Each line is destructured by position: component1 is its LogLevel and
                        // component2 is its text. ERROR lines take the theme's error colour and
                        // every other level takes the primary colour.
                        items(list) { line ->
                            BentleyStringText(
                                line.component2(),
                                typography = BentleyTypography.content.withColor(
                                    when (line.component1()) {
                                        LogLevel.ERROR -> BentleyTheme.colors.error
                                        else -> BentleyTheme.colors.primary
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Loading runs on the IO dispatcher to keep file reading off the main thread. It is tied
        // to lifecycleScope, so it is cancelled when the fragment is destroyed, and it is started
        // again each time the view is created.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.loadLines()
        }
        return this@LogFileFragment.bentleyComposeViewForBaseFragment(inflater) {
            ToolbarContent(
                title = this.viewModel.logFile.name,
                actions = {
                    BentleyIconButton(
                        onClick = {
                            // share the log file through the system share sheet
                            lifecycleScope.launch(Dispatchers.IO) {
                                // ACTION_SEND_MULTIPLE is used with a single-element URI list in
                                // EXTRA_STREAM.
                                val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                                val uris: ArrayList<Uri> = arrayListOf()
                                // FileProvider turns the file path into a content URI that other
                                // apps can open. The authority must match a provider declared in
                                // the manifest, and a file outside the provider's configured paths
                                // makes this call throw.
                                val uri = FileProvider.getUriForFile(
                                    ApplicationContextProvider.applicationContext,
                                    "uk.co.obtenix.mybentley.provider",
                                    this@LogFileFragment.viewModel.logFile.file
                                )
                                uris.add(uri)
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                                // The wildcard text type lets any app that accepts text offer
                                // itself in the chooser.
                                intent.setType("text/*");
                                // Started from the IO coroutine with the application context
                                // rather than the fragment's own context.
                                startShareChooser(ApplicationContextProvider.applicationContext, intent)
                            }
                        },
                        icon = R.drawable.ic_share,
                        contentDescription = composeString(R.string.share)
                    )
                },
                content = { Content() }
            )
        }
    }

    companion object {
        /**
         * The view model is created from the given LogFile and assigned inside apply, so it exists
         * before the fragment is attached.
         */
        fun newInstance(item: LogFile): LogFileFragment {
            return LogFileFragment().apply {
                viewModel = LogFileViewModel(item)
            }
        }
    }

}
