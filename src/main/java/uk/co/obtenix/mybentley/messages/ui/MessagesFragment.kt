/*
 * The Messages tab: two pages, the vehicle's action messages (remote lock/unlock, honk and flash)
 * and every other message (alert violations), each listed newest first with its unread mark. The
 * pager is kept in step with the view model's selected tab through MessagesPageSync; the view
 * model marks a page's messages read when it is selected or the tab itself is (the bottom
 * navigation's callbacks), and the toolbar's delete action (LoggedInFragment) goes to the view model.
 */
package uk.co.obtenix.mybentley.messages.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import de.ixmevex.compose.theme.AppTheme
import de.ixmevex.compose.widgets.BentleyListItem
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bottomnavigation.ui.BottomNavigationFragmentCallbacks
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.ui.viewmodel.MessagesViewModel
import uk.co.obtenix.mybentley.messages.ui.viewmodel.filterOtherMessages
import uk.co.obtenix.mybentley.messages.ui.viewmodel.filterRluAndRhfMessages
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * The bottom navigation callbacks tell the view model whether this tab is showing, through
 * onSelected and onDeselected.
 */
class MessagesFragment : AppViewModelFragment<MessagesViewModel>(), BottomNavigationFragmentCallbacks {

    /**
     * Each entry's ordinal serves as both its pager page and its tab index: ACTIONS is page 0,
     * ALERTS is page 1. The number of entries sets the page count.
     */
    enum class MessagesTab(val titleResource: Int) {
        ACTIONS(R.string.messages_tab_actions),
        ALERTS(R.string.messages_tab_alerts)
    }

    /**
     * What MessagesSendingState reads: the view model's state and whether the last request failed.
     */
    class MessagesUiState(val state: MessagesViewModel.MessagesUIState, private val error: Boolean = false) {
        /**
         * error is false unless the caller passes true.
         */
        fun hasError() = error
    }

    companion object {
        /**
         * withViewModel is applied to the new fragment, and apply returns that same fragment.
         */
        fun create(viewModel: MessagesViewModel): MessagesFragment = MessagesFragment().apply { withViewModel(viewModel) }

        fun stateValue(state: State<MessagesUiState>): MessagesUiState = state.value
    }

    /**
     * The title text is resolved once, when the fragment is constructed.
     */
    override var title: String? = getAppString(R.string.messages_title)

    fun getViewModel(): MessagesViewModel = viewModel

    /**
     * The view model receives true when this tab is selected and false when it is left.
     */
    override fun onSelected() = viewModel.onTabSelectionChanged(true)

    override fun onDeselected() = viewModel.onTabSelectionChanged(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // The whole screen is Compose content inside a ComposeView, wrapped in the app theme.
            setContent { AppTheme { MessagesContent() } }
        }

    @Composable
    private fun MessagesContent() {
        // Every new value from uiStateFlow recomposes MessagesContent with the latest tab and
        // message list.
        val uiState by viewModel.uiStateFlow.collectAsState()
        // initialPage is read only when the pager state is first remembered. After that,
        // uiState.selectedTab no longer moves the pager from here; MessagesPageSync does. With two
        // entries, the page count is 2.
        val pagerState = rememberPagerState(initialPage = uiState.selectedTab.ordinal) { MessagesTab.entries.size }
        val scope = rememberCoroutineScope()
        // The effect is keyed on pagerState, so MessagesPageSync runs once for each pager state.
        // It is cancelled when this content leaves the composition.
        LaunchedEffect(pagerState) { MessagesPageSync(this@MessagesFragment, pagerState).run() }
        Column(modifier = Modifier.fillMaxSize()) {
            // The highlighted tab follows the pager's currentPage, not uiState. A swipe therefore
            // moves the highlight as well.
            TabRow(selectedTabIndex = pagerState.currentPage) {
                MessagesTab.entries.forEach { tab ->
                    Tab(
                        selected = pagerState.currentPage == tab.ordinal,
                        onClick = { scope.launch { pagerState.animateScrollToPage(tab.ordinal) } },
                        text = { Text(getAppString(tab.titleResource)) }
                    )
                }
            }
            HorizontalPager(state = pagerState) { page ->
                val messages = when (MessagesTab.entries[page]) {
                    MessagesTab.ACTIONS -> uiState.items.filterRluAndRhfMessages()
                    MessagesTab.ALERTS -> uiState.items.filterOtherMessages()
                }
                MessageList(messages)
            }
        }
    }

    @Composable
    private fun MessageList(messages: List<Message>) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Items are keyed by message id, so ids must be unique within a page. LazyColumn
            // rejects a repeated key.
            items(messages, key = { it.id }) { message ->
                BentleyListItem(
                    title = if (message.isUnread) "● ${message.title}" else message.title,
                    content = message.body,
                    singleLine = false
                )
            }
        }
    }
}
