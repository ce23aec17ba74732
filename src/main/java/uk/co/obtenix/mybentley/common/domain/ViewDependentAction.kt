/*
 * Serializable event whose default AppIntent is an AppNavigationEvent built from its target and
 * itself.
 */
package uk.co.obtenix.mybentley.common.domain

import java.io.Serializable

interface ViewDependentAction : Serializable, Event, AppIntentConvertible {
	val target: AppNavigationEventTarget

	override fun toAppIntent(): AppIntent = AppNavigationEvent(target, this)
}
