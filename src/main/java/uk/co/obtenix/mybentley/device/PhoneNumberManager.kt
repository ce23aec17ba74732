/*
 * Wraps a shared PhoneNumberUtil to parse, format and validate number strings and to open the
 * dialer. Each query parses first through parseToPhoneNumber, so bad input yields null or false
 * rather than an exception; dial skips parsing and only checks for telephony.
 */
package uk.co.obtenix.mybentley.device

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber

object PhoneNumberManager {

    val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /** The national number's digits, e.g. "7400123456" for "+447400123456". */
    fun formatNumber(phoneNumber: String, defaultRegion: String?): String? {
        val number = parseToPhoneNumber(phoneNumber, defaultRegion) ?: return null
        return phoneNumberUtil.getNationalSignificantNumber(number)
    }

    fun formatCountryCode(phoneNumber: String, defaultRegion: String?): Int? {
        val number = parseToPhoneNumber(phoneNumber, defaultRegion) ?: return null
        return number.countryCode
    }

    /** The number's region code, e.g. "GB" for "+447400123456"; null for a number no region owns. */
    fun formatForDialing(phoneNumber: String, defaultRegion: String?): String? {
        val number = parseToPhoneNumber(phoneNumber, defaultRegion) ?: return null
        return phoneNumberUtil.getRegionCodeForNumber(number)
    }

    /**
     * A null context or null package manager gives false.
     */
    fun hasTelephony(context: Context?): Boolean {
        return context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ?: false
    }

    fun isValidNumber(phoneNumber: String, defaultRegion: String?): Boolean {
        val number = parseToPhoneNumber(phoneNumber, defaultRegion) ?: return false
        return phoneNumberUtil.isValidNumber(number)
    }

    fun parseToPhoneNumber(phoneNumber: String?, defaultRegion: String?): PhoneNumber? {
        return try {
            phoneNumberUtil.parse(phoneNumber, defaultRegion)
        } catch (exception: NumberParseException) {
            null
        }
    }

    /**
     * ACTION_DIAL fills in the dialer without placing the call; the raw string goes into the tel
     * URI as given, and the new-task flag is needed when context is not an Activity.
     */
    fun dial(phoneNumber: String, context: Context?, setActivityNewTaskFlag: Boolean = false) {
        if (hasTelephony(context)) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNumber")

            if (setActivityNewTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context?.startActivity(intent)
        }
    }
}
