/*
 * Runs the Google Play services phone number hint and SMS user consent flows from a single shared
 * object. requestPhoneHint fetches a PendingIntent asynchronously and launches it through the
 * caller's launcher; the caller hands the result Intent to retrieveHintNumber. registerSmsReceiver
 * starts SMS user consent and registers a receiver that, on a successful retrieval broadcast,
 * launches the consent Intent through the caller's launcher. That result goes to
 * extractSmsMessage, and unregisterSmsReceiver releases the receiver. The single smsReceiver field
 * is shared state, and the register and unregister calls guard it with the object's lock.
 */
package uk.co.obtenix.mybentley.device

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

object PhoneManager {

    fun phoneHintFailureMessage() = "Phone Number Hint failed"

    fun smsReceivedMessage() = "onRequestSMSResult(): received SMS"

    fun resultNotOkMessage(result: Int) = "onRequestSMSResult(): result is not OK (${result})"

    fun launchFailureMessage() = "Launching the PendingIntent failed"

    /**
     * Holds the receiver from registerSmsReceiver until unregisterSmsReceiver sets it back to
     * null.
     */
    var smsReceiver: BroadcastReceiver? = null

    private fun launchPendingIntent(
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>,
        pendingIntent: PendingIntent,
    ) {
        // Errors from building or launching the request, such as a launcher that is not
        // registered, are logged and not rethrown.
        try {
            val request = IntentSenderRequest.Builder(pendingIntent).build()
            resultLauncher.launch(request)
        } catch (e: Exception) {
            L.logError(e) { launchFailureMessage() }
        }
    }

    fun requestPhoneHint(
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>,
    ) {
        val request: GetPhoneNumberHintIntentRequest = GetPhoneNumberHintIntentRequest.builder().build()
        // The lookup is asynchronous: success passes the PendingIntent on to launchPendingIntent,
        // and failure is only logged.
        Identity.getSignInClient(ApplicationContextProvider.applicationContext)
            .getPhoneNumberHintIntent(request)
            .addOnSuccessListener { intent -> launchPendingIntent(resultLauncher, intent) }
            .addOnFailureListener { onPhoneHintFailed(it) }
    }

    /**
     * The returned Intent is the value returned by registerReceiver, i.e. a matching sticky
     * broadcast or null.
     */
    fun registerSmsReceiver(resultLauncher: ActivityResultLauncher<Intent>): Intent? = synchronized(this) {
        smsReceiver = getSMSBroadcastReceiver(resultLauncher)
        val context = ApplicationContextProvider.applicationContext
        // A null sender means consent is requested for a message from any sender, and the listen
        // window is the five minutes that the timeout branch later reports.
        SmsRetriever.getClient(context).startSmsUserConsent(null)
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits accepted broadcasts to senders holding that permission; from API
        // 33 an explicit export flag is also passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                smsReceiver,
                filter,
                SmsRetriever.SEND_PERMISSION,
                null,
                Context.RECEIVER_EXPORTED,
            )
        } else {
            context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
        }
    }

    fun unregisterSmsReceiver() = synchronized(this) {
        // The same receiver object registered earlier is unregistered, and only then is the field
        // cleared.
        ApplicationContextProvider.applicationContext.unregisterReceiver(smsReceiver)
        smsReceiver = null
    }

    /**
     * A non-OK result or missing data gives null, e.g. a declined consent dialog with
     * RESULT_CANCELED; otherwise the message extra is returned, which may itself be null.
     */
    fun extractSmsMessage(resultCode: Int, data: Intent?): String? = when {
        resultCode != Activity.RESULT_OK || data == null -> {
            L.logWarn { resultNotOkMessage(resultCode) }
            null
        }
        else -> {
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            L.logDebug { smsReceivedMessage() }
            message
        }
    }

    fun retrieveHintNumber(data: Intent?): String? {
        // Any exception from reading the number, including one caused by a null or cancelled
        // result, is logged and mapped to null.
        return try {
            Identity.getSignInClient(ApplicationContextProvider.applicationContext).getPhoneNumberFromIntent(data)
        } catch (e: Exception) {
            L.logError(e) { phoneHintFailureMessage() }
            null
        }
    }

    private fun getSMSBroadcastReceiver(resultLauncher: ActivityResultLauncher<Intent>): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                    val extras = intent.extras
                    // API 33 offers the typed getParcelable, while older releases use the
                    // deprecated untyped lookup.
                    val status: Status? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras?.getParcelable(SmsRetriever.EXTRA_STATUS, Status::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                    }
                    val statusCode = status?.statusCode
                    // Codes other than SUCCESS and TIMEOUT, or a missing status, fall through with
                    // no action.
                    when (statusCode) {
                        CommonStatusCodes.SUCCESS -> {
                            // The consent Intent is read with the same API split; if it is
                            // missing, nothing is launched.
                            val consentIntent: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                extras?.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                extras?.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
                            }
                            // Shows the user consent dialog for reading the received SMS
                            consentIntent?.let { resultLauncher.launch(it) }
                        }
                        // A timeout is only logged, and the receiver stays registered until
                        // unregisterSmsReceiver is called.
                        CommonStatusCodes.TIMEOUT -> {
                            L.logDebug { "getSMSBroadcastReceiver(): 5 min timeout reached" }
                        }
                    }
                }
            }
        }
    }

    private fun onPhoneHintFailed(it: Exception) {
        L.logError(it) { "Phone Number Hint failed" }
    }
}
