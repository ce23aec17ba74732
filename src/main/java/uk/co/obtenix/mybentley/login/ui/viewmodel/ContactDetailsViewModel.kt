/*
 * Dials the phone number of the secondary contact held by ContactManager. The dial is only ever
 * started from inside the lambda handed to NotificationUtil.performAction.
 */
package uk.co.obtenix.mybentley.login.ui.viewmodel

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.settings.contact.domain.ContactManager
import uk.co.obtenix.mybentley.util.NotificationUtil

class ContactDetailsViewModel() : AndroidViewModel() {

    /**
     * Does nothing when there is no secondary contact or when it has no phone number; both values
     * must be non-null before PhoneNumberManager.dial is called.
     */
    private fun dialContactNumber() {
        ContactManager.getSecondaryContact()?.let {
            it.phone?.let { phoneNumber ->
                PhoneNumberManager.dial(
                    phoneNumber,
                    ApplicationContextProvider.applicationContext,
                    true
                )
            }
        }
    }

    /**
     * The only public entry point; the private dialing step runs solely through performAction.
     */
    fun dialContact() {
        NotificationUtil.runIfNotRestricted { dialContactNumber() }
    }
}
