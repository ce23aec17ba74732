/*
 * Holds the app's mutable status and reports each change to one optional delegate. Every property
 * setter calls its matching delegate callback. Lifecycle, safety instruction, screen and touch
 * cell notify only when the value differs, while side effect and user action notify on every
 * assignment, so a repeated event still fires. Assigning a delegate replays all six callbacks at
 * once so it starts in sync, and copy gives an instance with no delegate.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCell

class AppStatus(
    lifecycle: Lifecycle,
    userAction: UserActionEvent,
    sideEffect: SideEffect,
    touchCell: TouchCell,
    screen: Screen,
    safetyInstructionStatus: SafetyInstructionStatus
) {

    // Creates a new status without a delegate, taking unspecified values from this one.
    fun copy(
        lifecycle: Lifecycle = this.lifecycle,
        userAction: UserActionEvent = this.userAction,
        sideEffect: SideEffect = this.sideEffect,
        touchCell: TouchCell = this.touchCell,
        screen: Screen = this.screen,
        safetyInstructionStatus: SafetyInstructionStatus = this.safetyInstructionStatus
    ): AppStatus = AppStatus(lifecycle, userAction, sideEffect, touchCell, screen, safetyInstructionStatus)

    /**
     * Returns true only for NOT_ACTIVE or IN_BACKGROUND; UNDEFINED and every other lifecycle give
     * false.
     */
    fun isNotActiveOrInBackground(): Boolean =
        setOf(Lifecycle.NOT_ACTIVE, Lifecycle.IN_BACKGROUND).contains(lifecycle)

    var delegate: AppStatusDelegate? = null
        set(value) {
            // The field is stored before the replay, so callbacks reach the new delegate.
            // Assigning null clears it, and the safe calls then skip every callback.
            field = value
            field?.lifecycleDidChange(this)
            field?.userActionDidChange(this)
            field?.sideEffectTriggered(this)
            field?.touchPositionDidChange(this)
            field?.screenDidChange(this)
            field?.safetyInstructionDidChange(this)
        }

    var lifecycle: Lifecycle = lifecycle
        set(value) {
            // This equality check suppresses redundant callbacks. Setting the same lifecycle twice
            // notifies only on the first assignment.
            if (field != value) {
                field = value
                delegate?.lifecycleDidChange(this)
            }
        }

    var safetyInstructionStatus: SafetyInstructionStatus = safetyInstructionStatus
        set(value) {
            if (field != value) {
                field = value
                delegate?.safetyInstructionDidChange(this)
            }
        }

    var screen: Screen = screen
        set(value) {
            if (field != value) {
                field = value
                delegate?.screenDidChange(this)
            }
        }

    var sideEffect: SideEffect = sideEffect
        set(value) {
            // There is no equality check here, so assigning the same side effect again still
            // triggers the callback.
            field = value
            delegate?.sideEffectTriggered(this)
        }

    var touchCell: TouchCell = touchCell
        set(value) {
            if (field != value) {
                field = value
                delegate?.touchPositionDidChange(this)
            }
        }

    var userAction: UserActionEvent = userAction
        set(value) {
            // Like sideEffect, this notifies even when the new action equals the old one.
            field = value
            delegate?.userActionDidChange(this)
        }

    companion object {
        /**
         * Builds a fresh instance on every call, so callers never share state or a delegate.
         */
        fun createDefault(): AppStatus {
            return AppStatus(
                lifecycle = Lifecycle.UNDEFINED,
                userAction = UserAction.NONE,
                sideEffect = SideEffect.NONE,
                touchCell = TouchCell.EMPTY,
                screen = Screen.CONNECTION_ESTABLISHMENT,
                safetyInstructionStatus = SafetyInstructionStatus.UNACCEPTED
            )
        }
    }
}
