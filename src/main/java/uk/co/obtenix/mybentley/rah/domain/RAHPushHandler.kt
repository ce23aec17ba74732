/*
 * Turns remote heating push notifications into user-facing messages for vehicles whose RAH service
 * is available. messageFor matches the notification's task. Quick start and stop outcomes open the
 * quick-start screen, while timer and climatisation-status outcomes open the timers screen.
 * Failures are flagged as errors, and most start or stop outcomes add a button that starts or
 * stops heating. Grouped failures look up their texts in two parallel tables, and any task not
 * matched yields no message.
 */
package uk.co.obtenix.mybentley.rah.domain

import technology.cariad.cat.mbb.remoteheating.RemoteHeatingPushNotification
import technology.cariad.cat.mbb.remoteheating.RemoteHeatingPushNotification.Task
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppIntent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RAH
import uk.co.obtenix.mybentley.common.domain.RAHTarget
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.rah.data.model.RAHViewDependentAction
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RAHPushHandler() : ServicePushHandler<RemoteHeatingPushNotification>() {
	override val notificationId = 482378478
	override val fallbackMessageResId = R.string.rah_notification_channel_name

	override val category: String
		get() = "notification_channel_rah"

	/**
	 * A null services or a null rahService makes the chain null, and null == true is false, so
	 * such a vehicle is not relevant.
	 */
	override fun isRelevantTo(vehicle: Vehicle): Boolean {
		return vehicle.services?.rahService?.isAvailable == true
	}

	/**
	 * Returns null for tasks messageFor does not handle, so no message is built for them.
	 */
	override fun createMessage(pushNotification: RemoteHeatingPushNotification): ServicePushHandler.UserFacingPushMessage? {
		return messageFor(pushNotification)
	}

	/**
	 * Unless the caller sets them, isError is false and actionIntent is null, which gives a plain
	 * message with no action button.
	 */
	fun buildMessage(
		messageStringResourceId: Int,
		messageFallbackStringResourceId: Int,
		isError: Boolean = false,
		mainIntent: AppIntent,
		actionIntent: UserfacingAppIntent? = null,
	): ServicePushHandler.UserFacingPushMessage =
		ServicePushHandler.UserFacingPushMessage(
			messageStringResourceId,
			messageFallbackStringResourceId,
			mainIntent = mainIntent,
			actionIntent = actionIntent,
			isError = isError,
		)

	fun messageFor(pushNotification: RemoteHeatingPushNotification): ServicePushHandler.UserFacingPushMessage? {
		// The task is matched against Task constants, and the same value is passed to the
		// resource lookups in the grouped branches.
		return when (pushNotification.task) {
			// This quick start or stop failure is an error with fixed texts and no action button.
			Task.QSTARTSTOP_NOK_3 -> buildMessage(
				messageStringResourceId = R.string.rah_push_qstartstop_nok_3,
				messageFallbackStringResourceId = R.string.rah_push_qstartstop_nok_3_fallback,
				isError = true,
				mainIntent = quickStartIntent(pushNotification.vin!!),
			)

			// A successful start offers a Stop button.
			Task.QSTART_OK -> buildMessage(
				messageStringResourceId = R.string.rah_push_qstart_ok,
				messageFallbackStringResourceId = R.string.rah_push_qstart_ok_fallback,
				mainIntent = quickStartIntent(pushNotification.vin!!),
				actionIntent = stopNowAction(pushNotification),
			)

			// Both lookups are given the same task and cover exactly these three start failures.
			// For example, QSTART_NOK_2 resolves to rah_push_qstart_nok_2 and its _fallback, and a
			// Retry button sends Start.
			Task.QSTART_NOK_1, Task.QSTART_NOK_2, Task.QSTART_NOK_4 -> buildMessage(
				messageStringResourceId = messageResId(pushNotification.task),
				messageFallbackStringResourceId = fallbackMessageResId(pushNotification.task),
				isError = true,
				mainIntent = quickStartIntent(pushNotification.vin!!),
				actionIntent = retryStartAction(pushNotification),
			)

			// A successful stop offers a Restart button, which sends a Start action.
			Task.QSTOP_OK -> buildMessage(
				messageStringResourceId = R.string.rah_push_qstop_ok,
				messageFallbackStringResourceId = R.string.rah_push_qstop_ok_fallback,
				mainIntent = quickStartIntent(pushNotification.vin!!),
				actionIntent = restartAction(pushNotification),
			)

			// Stop failures offer Retry with a Stop action, which mirrors the start-failure
			// branch.
			Task.QSTOP_NOK_1, Task.QSTOP_NOK_2, Task.QSTOP_NOK_4 -> buildMessage(
				messageStringResourceId = messageResId(pushNotification.task),
				messageFallbackStringResourceId = fallbackMessageResId(pushNotification.task),
				isError = true,
				mainIntent = quickStartIntent(pushNotification.vin!!),
				actionIntent = retryStopAction(pushNotification),
			)

			// A timer success only opens the timers screen and has no action button.
			Task.DTIMER_OK -> buildMessage(
				messageStringResourceId = R.string.rah_push_dtimer_ok,
				messageFallbackStringResourceId = R.string.rah_push_dtimer_ok_fallback,
				mainIntent = timersIntent(pushNotification.vin!!),
			)

			// Timer failures are errors that open the timers screen and have no action button.
			Task.DTIMER_NOK_1, Task.DTIMER_NOK_2, Task.DTIMER_NOK_3, Task.DTIMER_NOK_4 -> buildMessage(
				messageStringResourceId = messageResId(pushNotification.task),
				messageFallbackStringResourceId = fallbackMessageResId(pushNotification.task),
				isError = true,
				mainIntent = timersIntent(pushNotification.vin!!),
			)

			// Climatisation completion opens the timers screen, not quick start.
			Task.CLIMASTATUS_COMPLETED -> buildMessage(
				messageStringResourceId = R.string.rah_push_climastatus_completed,
				messageFallbackStringResourceId = R.string.rah_push_climastatus_completed_fallback,
				mainIntent = timersIntent(pushNotification.vin!!),
			)

			else -> null
		}
	}

	/**
	 * Builds the same navigation target as RAHViewDependentAction.target, so tapping the message
	 * and the view action lead to one screen.
	 */
	fun quickStartIntent(vin: String): AppIntent =
		AppNavigationEvent(LoggedIn(CarRemote(CarRemoteWithVIN(vin, RAH(RAHTarget.QuickStart()))))
		)

	fun timersIntent(vin: String): AppIntent =
		AppNavigationEvent(LoggedIn(CarRemote(CarRemoteWithVIN(vin, RAH(RAHTarget.Timers())))))

	/**
	 * stopNowAction and retryStopAction both send Stop and differ only in their title.
	 * restartAction and retryStartAction do the same with Start.
	 */
	fun stopNowAction(pushNotification: RemoteHeatingPushNotification): UserfacingAppIntent =
		createTitledIntentFor(
			titleStringId = R.string.rah_push_action_stop_now,
			RAHViewDependentAction.Stop(vin = pushNotification.vin!!),
		)

	fun restartAction(pushNotification: RemoteHeatingPushNotification): UserfacingAppIntent =
		createTitledIntentFor(
			titleStringId = R.string.rah_push_action_restart,
			RAHViewDependentAction.Start(vin = pushNotification.vin!!),
		)

	fun retryStopAction(pushNotification: RemoteHeatingPushNotification): UserfacingAppIntent =
		createTitledIntentFor(
			titleStringId = R.string.rah_push_action_retry,
			RAHViewDependentAction.Stop(vin = pushNotification.vin!!),
		)

	fun retryStartAction(pushNotification: RemoteHeatingPushNotification): UserfacingAppIntent =
		createTitledIntentFor(
			titleStringId = R.string.rah_push_action_retry,
			RAHViewDependentAction.Start(vin = pushNotification.vin!!),
		)

	/**
	 * Any task outside these ten throws IllegalArgumentException, for example QSTART_OK. A new
	 * failure task added to a grouped branch in messageFor must also be added here.
	 */
	fun messageResId(task: Task?): Int {
		return when (task) {
			Task.QSTART_NOK_1 -> R.string.rah_push_qstart_nok_1
			Task.QSTART_NOK_2 -> R.string.rah_push_qstart_nok_2
			Task.QSTART_NOK_4 -> R.string.rah_push_qstart_nok_4
			Task.QSTOP_NOK_1 -> R.string.rah_push_qstop_nok_1
			Task.QSTOP_NOK_2 -> R.string.rah_push_qstop_nok_2
			Task.QSTOP_NOK_4 -> R.string.rah_push_qstop_nok_4
			Task.DTIMER_NOK_1 -> R.string.rah_push_dtimer_nok_1
			Task.DTIMER_NOK_2 -> R.string.rah_push_dtimer_nok_2
			Task.DTIMER_NOK_3 -> R.string.rah_push_dtimer_nok_3
			Task.DTIMER_NOK_4 -> R.string.rah_push_dtimer_nok_4
			else -> throw IllegalArgumentException("Unexpected task")
		}
	}

	/**
	 * Covers the same ten tasks as messageResId and throws for any other. The two tables must be
	 * changed together.
	 */
	fun fallbackMessageResId(task: Task?): Int {
		return when (task) {
			Task.QSTART_NOK_1 -> R.string.rah_push_qstart_nok_1_fallback
			Task.QSTART_NOK_2 -> R.string.rah_push_qstart_nok_2_fallback
			Task.QSTART_NOK_4 -> R.string.rah_push_qstart_nok_4_fallback
			Task.QSTOP_NOK_1 -> R.string.rah_push_qstop_nok_1_fallback
			Task.QSTOP_NOK_2 -> R.string.rah_push_qstop_nok_2_fallback
			Task.QSTOP_NOK_4 -> R.string.rah_push_qstop_nok_4_fallback
			Task.DTIMER_NOK_1 -> R.string.rah_push_dtimer_nok_1_fallback
			Task.DTIMER_NOK_2 -> R.string.rah_push_dtimer_nok_2_fallback
			Task.DTIMER_NOK_3 -> R.string.rah_push_dtimer_nok_3_fallback
			Task.DTIMER_NOK_4 -> R.string.rah_push_dtimer_nok_4_fallback
			else -> throw IllegalArgumentException("Unexpected task")
		}
	}

	companion object
}
