/*
 * The contact screen: the MyBentley and general support sections and, when a dealer list is
 * given, one section per dealer, each an expandable item whose rows (phone, e-mail, address) call
 * or write through the view model. One section is open at a time; tapping it again closes it.
 * The call shortcut's contact target dials the MyBentley contact once the screen is open.
 */
package uk.co.obtenix.mybentley.settings.contact.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.compose.theme.AppTheme
import de.ixmevex.compose.widgets.ExpandableItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.ContactTarget
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class ContactDetailsFragment : ToolBarViewModelFragment<ContactDetailsViewModel>() {

    companion object {
        fun newInstance(dealerList: List<Dealer>? = null): ContactDetailsFragment =
            ContactDetailsFragment().apply { withViewModel(ContactDetailsViewModel(dealerList)) }
    }

    override var title: String? = getAppString(R.string.contact_details_title)
    override val titleText: String? get() = title

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                AppTheme {
                    var expandedId by remember { mutableStateOf<String?>(null) }
                    val items = viewModel.bentleySupportItems + viewModel.dealerContactItems.orEmpty()
                    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        items.forEach { item ->
                            ExpandableItem(item = item, isExpanded = expandedId == item.id) {
                                expandedId = if (expandedId == item.id) null else item.id
                            }
                        }
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The call shortcut's target, handed on by the profile page that opened this screen,
        // dials the MyBentley contact.
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                if (event !is AppNavigationEvent || event.target !is ContactTarget.CallBentley) return false
                withContext(Dispatchers.Main) { viewModel.callMyBentleyContact() }
                return true
            }
        })
    }
}
