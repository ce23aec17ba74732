/*
 * Plays a short tick vibration, skipping user-triggered ones when the system haptic feedback
 * setting is off. That setting comes from the application context, so the context must exist on
 * first access, and a missing value counts as off. The vibrator and attributes are fetched anew on
 * each call.
 */
package uk.co.obtenix.mybentley.device

import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import uk.co.obtenix.mybentley.ApplicationContextProvider

object VibrationManager {
    // Read once when the object is initialised
    val hapticFeedbackEnabled: Boolean = Settings.System.getInt(
        ApplicationContextProvider.applicationContext.contentResolver,
        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0
    ) != 0

    val audioAttributes: AudioAttributes
        get() {
            return AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .build()
        }

    /**
     * Resolved on every access: the VibratorManager default on API 31+, the legacy service below
     * that; a missing service gives null, which turns the vibrate calls into no-ops.
     */
    val vibrator: Vibrator?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    ApplicationContextProvider.applicationContext
                        .getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager

                vibratorManager?.defaultVibrator
            } else {
                val vibrator =
                    ApplicationContextProvider.applicationContext
                        .getSystemService(Context.VIBRATOR_SERVICE)

                vibrator as? Vibrator
            }
        }

    fun vibrate(userTriggered: Boolean) {
        // User-triggered ticks need the setting on, while others always run; for example,
        // userTriggered=false vibrates even with the setting off.
        if (hapticFeedbackEnabled || !userTriggered) {
            // Below API 29, a 4 ms one-shot at amplitude 255, the maximum, replaces the predefined
            // tick.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator?.vibrate(
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                )
            } else {
                // standard haptic feedback
                vibrator?.vibrate(VibrationEffect.createOneShot(4, 255))
            }
        }
    }

    /**
     * Uses the same gate as vibrate but tags the tick with sonification attributes; on API 33+
     * they are wrapped in VibrationAttributes, and below API 29 nothing vibrates.
     */
    fun vibrateWithAttributes(userTriggered: Boolean) {
        if (hapticFeedbackEnabled || !userTriggered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val vibrationAttributes = VibrationAttributes.Builder(
                    audioAttributes
                ).build()

                vibrator?.vibrate(
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK),
                    vibrationAttributes
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator?.vibrate(
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK),
                    audioAttributes
                )
            }
        }
    }
}
