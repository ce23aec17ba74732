/*
 * Reduces raw vehicle status reports to yes-or-no checks for doors, trunk, hood, windows, lights,
 * tyres and drive. The Int? helpers are the base: body-level checks pull a part's openStatus or
 * lockStatus value and pass it down. Missing data at any level counts as closed, locked or
 * unsupported, so a check fails only when some other value is reported.
 */
package uk.co.obtenix.mybentley.vsr

import technology.cariad.cat.mbb.status.BodyStatus
import technology.cariad.cat.mbb.status.DoorStatus
import technology.cariad.cat.mbb.status.DriveStatus
import technology.cariad.cat.mbb.status.LightStatus
import technology.cariad.cat.mbb.status.OpenStatus
import technology.cariad.cat.mbb.status.TyreStatus
import technology.cariad.cat.mbb.status.WindowStatus

/**
 * All four doors must pass, and a door with no status counts as closed.
 */
fun BodyStatus.areAllDoorsClosed(): Boolean =
    doorFrontLeft.isClosedOrNotSupported() && doorFrontRight.isClosedOrNotSupported() &&
        doorRearLeft.isClosedOrNotSupported() && doorRearRight.isClosedOrNotSupported()

fun BodyStatus.areAllDoorsLocked(): Boolean =
    doorFrontLeft.isLockedOrNotSupported() && doorFrontRight.isLockedOrNotSupported() &&
        doorRearLeft.isLockedOrNotSupported() && doorRearRight.isLockedOrNotSupported()

fun LightStatus.areLightsOff(): Boolean =
    this == LightStatus.OFF || this == LightStatus.UNSUPPORTED

/**
 * Compares the raw value with OpenStatus ordinals, so reordering that enum changes the result.
 */
fun Int?.isClosedOrNotSupported(): Boolean =
    this == null || this == OpenStatus.NOT_SUPPORTED.ordinal || this == OpenStatus.CLOSED.ordinal

fun DoorStatus?.isClosedOrNotSupported(): Boolean =
    this == null || openStatus?.value.isClosedOrNotSupported()

fun WindowStatus?.isClosedOrNotSupported(): Boolean =
    this == null || openStatus?.value.isClosedOrNotSupported()

fun BodyStatus.isHoodClosed(): Boolean =
    hood?.openStatus?.value.isClosedOrNotSupported()

fun Int?.isLockedOrNotSupported(): Boolean =
    this == null || this == DoorStatus.LockStatus.NOT_SUPPORTED.ordinal || this == DoorStatus.LockStatus.LOCKED.ordinal

fun DoorStatus?.isLockedOrNotSupported(): Boolean =
    this == null || lockStatus?.value.isLockedOrNotSupported()

fun DoorStatus?.isNotSupported(): Boolean =
    this == null || openStatus == OpenStatus.NOT_SUPPORTED

fun TyreStatus?.isNotSupported(): Boolean =
    this == null || pressure?.pressureStatus == TyreStatus.PressureStatus.UNSUPPORTED

fun WindowStatus?.isNotSupported(): Boolean =
    this == null || openStatus == OpenStatus.NOT_SUPPORTED

/**
 * Unlike the isNotSupported checks, null here means not supported, and INVALID types are rejected
 * too.
 */
fun DriveStatus?.isSupported(): Boolean =
    this != null && type != DriveStatus.Type.UNSUPPORTED && type != DriveStatus.Type.INVALID

fun BodyStatus.isTrunkClosed(): Boolean =
    trunk?.openStatus?.value.isClosedOrNotSupported()

fun BodyStatus.isTrunkLocked(): Boolean =
    trunk?.lockStatus?.value.isLockedOrNotSupported()
