/*
 * Registers the app's account type with Android's AccountManager and answers its requests. Adding
 * an account returns an intent that opens MainActivity. Token requests are answered only from
 * tokens AccountManager already caches for the account. Credential confirmation, property editing
 * and credential updates return no result here, and feature checks always answer false.
 */
package uk.co.obtenix.mybentley.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class AccountAuthenticator(
    private val context: Context
) : AbstractAccountAuthenticator(context) {
    override fun addAccount(
        pResponse: AccountAuthenticatorResponse,
        pAccountType: String,
        authTokenType: String,
        pRequiredFeatures: Array<out String>,
        pBundle: Bundle
    ): Bundle {
        // The response is passed along so the activity that AccountManager launches can report the
        // result of adding the account.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, pResponse)
        }

        // With KEY_INTENT set, AccountManager starts this intent instead of expecting the account
        // to be created here.
        return Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    override fun confirmCredentials(
        pResponse: AccountAuthenticatorResponse,
        pAccount: Account,
        pOptions: Bundle
    ): Bundle? {
        return null
    }

    override fun editProperties(
        pResponse: AccountAuthenticatorResponse,
        pAccountType: String
    ): Bundle? {
        return null
    }

    override fun getAuthToken(
        pResponse: AccountAuthenticatorResponse,
        pAccount: Account,
        pAuthTokenType: String,
        pOptions: Bundle
    ): Bundle {
        val accountManager = AccountManager.get(context)
        // peekAuthToken only reads the cache, so authToken is null when no token has been stored
        // for this type, and no fresh token is ever fetched.
        val authToken = accountManager.peekAuthToken(pAccount, pAuthTokenType)

        return Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, pAccount.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, pAccount.type)
            putString(AccountManager.KEY_AUTHTOKEN, authToken)
        }
    }

    override fun getAuthTokenLabel(pAuthTokenType: String?): String {
        // The same string is returned whatever token type is asked for, including null.
        return R.string.stringResLowerE0.getAppString()
    }

    override fun hasFeatures(
        pResponse: AccountAuthenticatorResponse,
        pAccount: Account,
        pFeatures: Array<out String>
    ): Bundle {
        // Every feature query gets false, whatever features are listed.
        return Bundle().apply {
            putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
        }
    }

    override fun updateCredentials(
        pResponse: AccountAuthenticatorResponse,
        pAccount: Account,
        pAuthTokenType: String,
        pOptions: Bundle
    ): Bundle? {
        return null
    }
}
