/*
 * Declares the touch diagnosis controller, whose unlock is a three-call protocol: startUnlock
 * begins it, and exactly one of finishUnlock or cancelUnlock ends it.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * Call startUnlock only while TouchDiagnosisObserver reports the unlock action as enabled. Use
 * cancelUnlock when the press gesture is interrupted and finishUnlock when it completes. The
 * observer's in-progress flag stays true between the start and that end.
 */
interface TouchDiagnosisController : RPAController {

    /**
     * Registers an observer for state updates of this controller.
     *
     * @param touchDiagnosisObserver The touch diagnosis observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(
        touchDiagnosisObserver: TouchDiagnosisObserver,
        notifyOnRegister: Boolean
    )

    /**
     * Unregisters a previously registered touch diagnosis observer.
     *
     * @param touchDiagnosisObserver The touch diagnosis observer to unregister.
     */
    fun removeObserver(touchDiagnosisObserver: TouchDiagnosisObserver)

    /**
     * Starts the unlocking process. Has to be stopped by calling [finishUnlock] or [cancelUnlock].
     * See [TouchDiagnosisObserver.touchDiagnosisIsUnlockActionEnabledDidChange] to know when this action can be called.
     */
    fun startUnlock()

    /**
     * Stops the unlocking process started by calling [startUnlock].
     */
    fun finishUnlock()

    /**
     * Cancels the unlocking process started by calling [startUnlock]. (e.g. Called when the press
     * gesture is interrupted.)
     */
    fun cancelUnlock()
}
