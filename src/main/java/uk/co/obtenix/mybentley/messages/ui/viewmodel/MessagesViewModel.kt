package uk.co.obtenix.mybentley.messages.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.data.MessageType
import uk.co.obtenix.mybentley.messages.ui.MessagesFragment
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.util.loadables.awaitLoaded
import uk.co.obtenix.mybentley.vsr.domain.PullToRefreshManager
import uk.co.obtenix.mybentley.vsr.ui.WakeUpPresenting

class MessagesViewModel(private val userAccountViewModel: UserAccountViewModel) : AndroidViewModel() {
    private val messagesLoadable get() = userAccountViewModel.account.messagesLoadable

    private val vehicleViewModel get() = userAccountViewModel.selectedVehicleViewModel.value
    private val alertsService get() = vehicleViewModel?.vehicle?.services?.alertsAggregateService

    private fun isAlertsServiceEnabled() = alertsService?.hasViolations() == true

    data class MessagesUIState(
        val items: List<Message>,
        val isNotificationTabSelected: Boolean,
        val selectedTab: MessagesFragment.MessagesTab,
        val isDeleteButtonEnabled: Boolean,
        val lastUpdated: OffsetDateTime?,
        val isLoading: Boolean,
        val isSwipeRefreshLoading: Boolean,
        private val hasUnreadMessages: Boolean
    ) {
        val hasUnread: Boolean get() = hasUnreadMessages
    }

    private val uiState = MutableStateFlow(
        MessagesUIState(
            items = messagesLoadable.value ?: emptyList(),
            isNotificationTabSelected = false,
            selectedTab = MessagesFragment.MessagesTab.ACTIONS,
            isDeleteButtonEnabled = false,
            lastUpdated = messagesLoadable.getLastUpdated(),
            isLoading = false,
            isSwipeRefreshLoading = false,
            hasUnreadMessages = messagesLoadable.value.hasUnread()
        )
    )

    val uiStateFlow: StateFlow<MessagesUIState> get() = uiState

    init {
        observeMessages()
        viewModelScope.launch {
            userAccountViewModel.account.messagesLoadable.awaitLoaded()
        }
    }

    fun selectTab(tab: MessagesFragment.MessagesTab) {
        saveLastSeen(tab)
        markTabMessagesRead(tab)

        uiState.update {
            it.copy(
                selectedTab = tab,
                isDeleteButtonEnabled = isDeleteEnabled(tab, uiState.value.items)
            )
        }
    }

    private fun saveLastSeen(tab: MessagesFragment.MessagesTab) {
        when (tab) {
            MessagesFragment.MessagesTab.ACTIONS -> {
                Preferences.lastSeenActionMessagesDate.value =
                    uiState.value.items.filterRluAndRhfMessages().latestTimestamp()
            }

            MessagesFragment.MessagesTab.ALERTS -> {
                Preferences.lastSeenAlertMessagesDate.value =
                    uiState.value.items.filterOtherMessages().latestTimestamp()
            }
        }
    }

    fun onTabSelectionChanged(isNotificationTab: Boolean) {
        if (isNotificationTab) {
            markTabMessagesRead(uiState.value.selectedTab)
        }
        uiState.update { it.copy(isNotificationTabSelected = isNotificationTab) }
    }

    fun pullToRefresh(wakeUpPresenting: WakeUpPresenting) {
        viewModelScope.launch {
            uiState.update { it.copy(isSwipeRefreshLoading = true) }
            PullToRefreshManager.refreshDashboard(wakeUpPresenting, vehicleViewModel)
            uiState.update { it.copy(isSwipeRefreshLoading = false) }
        }
    }

    private fun markTabMessagesRead(tab: MessagesFragment.MessagesTab) {
        val isTabItem = when (tab) {
            MessagesFragment.MessagesTab.ACTIONS -> { it: Message -> it.isRluOrRhf() }
            MessagesFragment.MessagesTab.ALERTS -> { it: Message -> it.isOther() }
        }

        val tabMessages = uiStateFlow.value.items.filter(isTabItem)
        if (!tabMessages.hasUnread()) {
            return
        }

        val updatedItems = uiStateFlow.value.items.map { message ->
            if (isTabItem(message) && message.isUnread) {
                message.copy(isUnread = false)
            } else {
                message
            }
        }
        uiState.update { defaultUIState ->
            defaultUIState.copy(
                items = updatedItems,
                hasUnreadMessages = updatedItems.hasUnread()
            )
        }
    }

    private fun isDeleteEnabled(
        currentTab: MessagesFragment.MessagesTab,
        items: List<Message>
    ): Boolean {
        return currentTab == MessagesFragment.MessagesTab.ALERTS &&
                isAlertsServiceEnabled() && items.filterOtherMessages().isNotEmpty()
    }

    private fun List<Message>?.hasUnread(): Boolean {
        this?.forEach { message ->
            if (message.isUnread) return true
        }
        return false
    }

    private fun isUnseen(
        message: Message,
        tab: MessagesFragment.MessagesTab,
        lastSeenMessageTabDate: Long
    ): Boolean {
        val isTabSelected = uiStateFlow.value.selectedTab == tab && uiStateFlow.value.isNotificationTabSelected
        return message.date.toInstant()
            .toEpochMilli() > lastSeenMessageTabDate && !isTabSelected
    }

    private fun observeMessages() {
        messagesLoadable.asFlow(notifyImmediately = true)
            .onEach { messages ->
                val processedMessages = (messages ?: emptyList())
                    .sortedByDescending { it.date }
                    .map { message ->
                        when {
                            message.isRluOrRhf() -> {
                                val lastSeenActionDate =
                                    Preferences.lastSeenActionMessagesDate.value
                                val isUnseen = isUnseen(
                                    message,
                                    MessagesFragment.MessagesTab.ACTIONS,
                                    lastSeenActionDate
                                )
                                message.copy(isUnread = isUnseen)
                            }

                            message.isOther() -> {
                                val lastSeenAlertDate =
                                    Preferences.lastSeenAlertMessagesDate.value
                                val isUnseen = isUnseen(
                                    message,
                                    MessagesFragment.MessagesTab.ALERTS,
                                    lastSeenAlertDate
                                )
                                message.copy(isUnread = isUnseen)
                            }

                            else -> {
                                message.copy(isUnread = false)
                            }
                        }
                    }

                uiState.update { state ->
                    state.copy(
                        items = processedMessages,
                        lastUpdated = messagesLoadable.getLastUpdated(),
                        isDeleteButtonEnabled = isDeleteEnabled(
                            uiStateFlow.value.selectedTab,
                            processedMessages
                        ),
                        hasUnreadMessages = processedMessages.hasUnread()
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun List<Message>.latestTimestamp(): Long {
        return map { it.date }
            .maxOrNull()?.toInstant()?.toEpochMilli() ?: 0L
    }

    fun deleteAlertViolations(uiPresenting: UIPresenting?) {
        viewModelScope.launch {
            uiState.update {
                it.copy(isLoading = true)
            }
            val responses = alertsService?.deleteViolations()
            if (!responses.isNullOrEmpty()) {
                uiPresenting?.showErrorsOf(responses)
            }
            messagesLoadable.refresh()
            uiState.update {
                it.copy(isLoading = false)
            }
        }

    }

    private fun UIPresenting.showErrorsOf(
        responses: Map<String, *>
    ) {
        val labelText =
            "${
                resolveString(R.string.messages_delete_error_message)
            } ${responses.keys.joinToString(", ")}"
        presentError(
            title = resolveString(R.string.messages_delete_error_title),
            message = labelText,
            group = BannerGroup.MESSAGES
        )
    }

    fun showDeleteConfirmation(uiPresenting: UIPresenting?) {
        val title = resolveString(R.string.messages_delete_dialog_title)
        val message = resolveString(R.string.messages_delete_dialog_message)
        val deleteButtonText = resolveString(R.string.dialog_button_delete)
        val cancelText = resolveString(R.string.dialog_button_cancel)

        val dialogViewModel = AlertDialogViewModel(
            title = title,
            message = message,
            positiveButtonTitle = deleteButtonText,
            negativeButtonTitle = cancelText,
            positiveButtonOnClickListener = {
                deleteAlertViolations(uiPresenting)
            }
        )

        uiPresenting?.showDialog(dialogViewModel)
    }
}

fun List<Message>.filterRluAndRhfMessages(): List<Message> =
    this.filter { message -> message.isRluOrRhf() }

fun List<Message>.filterOtherMessages(): List<Message> =
    this.filter { message -> message.isOther() }

fun Message.isRluOrRhf(): Boolean =
    this.type == MessageType.Rlu ||
    this.type == MessageType.Rhf

fun Message.isOther(): Boolean =
    !this.isRluOrRhf()
