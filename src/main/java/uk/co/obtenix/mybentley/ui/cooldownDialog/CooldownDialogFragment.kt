/*
 * Shows a cooldown screen with a header, a description and a live countdown to a given end time,
 * and closes itself when the countdown runs out or the button is pressed. newInstance stores the
 * details, and onCreateView fills the fixed texts and starts an inner CountDownTimer if time
 * remains. The timer's callbacks keep remainingTimeMillis and remainingTime up to date. The timer
 * must be built only after cooldownDetails is set, because its init block and callbacks read the
 * format settings from it.
 */
package uk.co.obtenix.mybentley.ui.cooldownDialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindText
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationVerificationCooldownDialogBinding
import uk.co.obtenix.mybentley.util.kotlin.millisBetween
import uk.co.obtenix.mybentley.util.kotlin.nowInstant

class CooldownDialogFragment() : AppViewModelFragment<EmptyViewModel>() {

    override var title: String? = null
    /**
     * Must be assigned before onCreateView runs, normally by newInstance, or reading it throws.
     */
    lateinit var cooldownDetails: CooldownDetails
    /**
     * Written by the timer when it is created and on every tick, and set to 0 on finish.
     */
    var remainingTimeMillis: Long = 0
    private var timer: CoolDownTimerCountDown? = null
    val remainingTime = mutableBindableOf("")

    companion object {
        fun newInstance(cooldownDetails: CooldownDetails): CooldownDialogFragment {
            val fragment =
                CooldownDialogFragment()
            fragment.viewModel = EmptyViewModel()

            fragment.cooldownDetails = cooldownDetails
            return fragment
        }

        // Cancels the timer first so that a later onFinish cannot pop the back stack a second time
        // after this pop.
        private fun cancelCooldown(fragment: CooldownDialogFragment, view: View?) {
            fragment.timer?.cancel()
            fragment.popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding =
            FragmentVtsRegistrationVerificationCooldownDialogBinding.inflate(
                inflater,
                container,
                false
            )
                .also {
                    it.timerText.text = cooldownDetails.header
                    it.messageView.text = cooldownDetails.description
                    it.infoText.text = DurationFormatter(
                        remainingTimeMillis,
                        DurationUnit.Second,
                        cooldownDetails.timeFormat,
                        cooldownDetails.timeUnitCount
                    )
                        .formatDuration(getApplicationContext(), 144)
                    // A null result means the end time leaves no positive remainder; then no timer
                    // is created, and the screen stays until the button is pressed.
                    cooldownDetails.endTime.remainingDuration()?.let { cooldownInMills ->
                        timer = CoolDownTimerCountDown(cooldownInMills)
                        timer?.start()
                    }
                    it.button.setOnClickListener { view: View ->
                        cancelCooldown(
                            this,
                            view
                        )
                    }

                    it.timerText.bindText(viewLifecycleOwner, remainingTime)
                }

        return binding.root
    }

    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /**
     * Counts down in 1000 ms steps. For 90000 ms, onTick arrives about once a second with falling
     * values, and onFinish comes after about 90 seconds.
     */
    inner class CoolDownTimerCountDown(remainingCoolDownTimeMilliseconds: Long) :
        CountDownTimer(remainingCoolDownTimeMilliseconds, 1000) {

        /**
         * Formats the starting value at construction, so remainingTime is filled before the first
         * tick arrives.
         */
        init {
            remainingTimeMillis = remainingCoolDownTimeMilliseconds
            remainingTime.value =
                DurationFormatter(
                    remainingCoolDownTimeMilliseconds,
                    DurationUnit.Second,
                    cooldownDetails.timeFormat,
                    cooldownDetails.timeUnitCount
                )
                    .formatDuration(getApplicationContext(), 19 + 15)
        }

        /**
         * Leaves the screen by itself when the cooldown ends.
         */
        override fun onFinish() {
            remainingTimeMillis = 0
            popBackStack()
        }

        override fun onTick(newRemainingCooldownTimeMilliseconds: Long) {
            remainingTimeMillis = newRemainingCooldownTimeMilliseconds
            remainingTime.value =
                DurationFormatter(
                    newRemainingCooldownTimeMilliseconds,
                    DurationUnit.Second,
                    cooldownDetails.timeFormat,
                    cooldownDetails.timeUnitCount
                )
                    .formatDuration(getApplicationContext(), 19 + 15)
        }
    }
}

/**
 * Returns the millisBetween result only when it is positive; zero or negative gives null, which
 * the caller treats as no cooldown left.
 */
fun OffsetDateTime.remainingDuration(): Long? {
    val instant = this.toInstant()
    val remainingMillis = instant.millisBetween(nowInstant())

    return if (remainingMillis > 0) remainingMillis else null
}
