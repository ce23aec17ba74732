/*
 * The vehicle's last lock and unlock actions, newest first.
 */
package technology.cariad.cat.mbb.remotelockunlock

typealias LockUnlockLastActionsResult = List<LockUnlockVehicleAction>
