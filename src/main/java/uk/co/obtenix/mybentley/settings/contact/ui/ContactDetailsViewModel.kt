/*
 * Builds the contact screen's data: two fixed support sections (a MyBentley contact from
 * ContactManager's secondary contact and a general contact from its primary contact) and an
 * optional section per dealer, each as an ExpandableListItem whose composable content renders
 * ContactListItem rows. Phone and email rows are built once in init, while dealer rows are built
 * inside the content lambda each time it is composed. Tapping a row goes through runOnNotification
 * into launchIntent, which turns the value into a tel: or mailto: intent started from the
 * application context behind NotificationUtil.runIfNotRestricted.
 */
package uk.co.obtenix.mybentley.settings.contact.ui

import android.content.Intent
import android.net.Uri

import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.compose.widgets.ExpandableListItem

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.config.ContactConfiguration
import uk.co.obtenix.mybentley.settings.contact.domain.ContactManager
import uk.co.obtenix.mybentley.settings.ui.ContactItemsExpandableContent
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.kotlin.getStringResource

/**
 * When dealerList is null, dealerContactItems is null too, not an empty list.
 */
class ContactDetailsViewModel(dealerList: List<Dealer>? = null) : AndroidViewModel() {

    var myBentleyContact: ContactConfiguration.Contact? = ContactManager.getSecondaryContact()
    var generalContact: ContactConfiguration.Contact? = ContactManager.getPrimaryContact()

    /**
     * These lists must be declared before init, because property initializers and init blocks run
     * in source order and init fills them.
     */
    private val myBentleyItems: ArrayList<ContactListItem> = ArrayList()
    private val generalItems: ArrayList<ContactListItem> = ArrayList()

    init {
        // A row is added only for a non-null value, so a contact with neither phone nor email
        // gives an empty section, and a null contact does the same.
        myBentleyContact?.phone?.let {
            myBentleyItems.add(
                ContactListItem(
                    getStringResource(R.string.contact_phone), it,
                ) {
                    runOnNotification { launchIntent(Intent.ACTION_DIAL, it) }
                }
            )
        }
        myBentleyContact?.email?.let {
            myBentleyItems.add(
                ContactListItem(
                    getStringResource(R.string.contact_email), it,
                ) {
                    runOnNotification { launchIntent(Intent.ACTION_VIEW, it) }
                }
            )
        }
        generalContact?.phone?.let {
            generalItems.add(
                ContactListItem(
                    getStringResource(R.string.contact_phone), it,
                ) {
                    runOnNotification { launchIntent(Intent.ACTION_DIAL, it) }
                }
            )
        }
        generalContact?.email?.let {
            generalItems.add(
                ContactListItem(
                    getStringResource(R.string.contact_email), it,
                ) {
                    runOnNotification { launchIntent(Intent.ACTION_VIEW, it) }
                }
            )
        }
    }

    /**
     * The content lambdas capture the mutable lists, so they show whatever the lists hold when
     * composed.
     */
    val bentleySupportItems: List<ExpandableListItem> = listOf(
        ExpandableListItem(
            title = getStringResource(R.string.contact_my_bentley_title),
            description = getStringResource(R.string.contact_my_bentley_subtitle),
            content = { ContactItemsExpandableContent(items = myBentleyItems) },
            id = ContactType.MY_BENTLEY.toString()
        ),
        ExpandableListItem(
            title = getStringResource(R.string.contact_general_title),
            description = getStringResource(R.string.contact_general_subtitle),
            content = { ContactItemsExpandableContent(items = generalItems) },
            id = ContactType.GENERAL.toString()
        ),
    )

    val dealerContactItems: List<ExpandableListItem>? = dealerList?.map { dealer ->
        ExpandableListItem(
            title = dealer.name,
            content = {
                val dealerAddress = listOf(
                    dealer.street,
                    "${dealer.city} ${dealer.zipCode}",
                    dealer.country
                ).joinToString("\n")

                val items = listOf(
                    ContactListItem(
                        getStringResource(R.string.contact_phone), dealer.phone ?: ""
                    ) {
                        dealer.phone?.let {
                            runOnNotification { launchIntent(Intent.ACTION_DIAL, it) }
                        }
                    },
                    ContactListItem(
                        getStringResource(R.string.contact_address), dealerAddress
                    )
                )

                ContactItemsExpandableContent(items = items)
            },
            id = dealer.id,
        )
    }

    fun callMyBentleyContact() {
        myBentleyContact?.phone?.let {
            NotificationUtil.runIfNotRestricted {
                launchIntent(Intent.ACTION_DIAL, it)
            }
        }
    }

    fun runOnNotification(action: () -> Unit) {
        NotificationUtil.runIfNotRestricted(action::invoke)
    }

    // ACTION_VIEW opens a mail to the address, ACTION_DIAL opens the dialer with the number
    fun launchIntent(intentAction: String, buildUrl: String) {
        // Actions other than ACTION_VIEW and ACTION_DIAL fall through both branches and launch
        // nothing.
        if (intentAction == Intent.ACTION_VIEW) {
            val intent = Intent(Intent.ACTION_VIEW)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse("mailto:$buildUrl")
            NotificationUtil.runIfNotRestricted {
                ApplicationContextProvider.applicationContext.startActivity(intent)
            }
        } else if (intentAction == Intent.ACTION_DIAL) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse("tel:$buildUrl")
            NotificationUtil.runIfNotRestricted {
                ApplicationContextProvider.applicationContext.startActivity(intent)
            }
        }
    }
}
