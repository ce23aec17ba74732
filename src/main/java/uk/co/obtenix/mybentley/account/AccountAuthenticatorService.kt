/*
 * Android service that gives AccountManager the binder for this app's authenticator.
 */
package uk.co.obtenix.mybentley.account

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AccountAuthenticatorService : Service() {
    private lateinit var accountAuthenticator: AccountAuthenticator

    override fun onCreate() {
        // onCreate runs before onBind, so the lateinit field is set before it is read.
        accountAuthenticator = AccountAuthenticator(this)
    }

    override fun onBind(intent: Intent): IBinder {
        return accountAuthenticator.iBinder
    }
}
