/*
 * Maps Bentley icon names to drawable resource ids through companion extensions, and builds the
 * RpaIcons set passed to the theme. Both read the same generated R.drawable ids.
 */
@file:JvmName("BentleyRpaIconsKt")

package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import technology.cariad.cat.remoteparkassist.bentleyplugin.R
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaIcons

/**
 * Each getter returns a fixed resource id; the drawable itself is loaded by whoever uses the id.
 */
val BentleyRpaIcon.Companion.ParkingLightLeft: Int
    get() = R.drawable.c

val BentleyRpaIcon.Companion.ParkingLightRight: Int
    get() = R.drawable.e

val BentleyRpaIcon.Companion.ParkingParallelLeft: Int
    get() = R.drawable.d

val BentleyRpaIcon.Companion.ParkingParallelRight: Int
    get() = R.drawable.f

val BentleyRpaIcon.Companion.ParkingForward: Int
    get() = R.drawable.h

val BentleyRpaIcon.Companion.ParkingBackward: Int
    get() = R.drawable.g

val BentleyRpaIcon.Companion.alert: Int
    get() = R.drawable.a

val BentleyRpaIcon.Companion.warning: Int
    get() = R.drawable.S

val BentleyRpaIcon.Companion.statusCheckmark: Int
    get() = R.drawable.R

/**
 * The arguments are positional. R.drawable.J fills two slots, and the last two ids are the same
 * ones that alert and warning return.
 */
internal val icons = RpaIcons(
    R.drawable.F,
    R.drawable.K,
    R.drawable.J,
    R.drawable.P,
    R.drawable.L,
    R.drawable.N,
    R.drawable.Q,
    R.drawable.E,
    R.drawable.D,
    R.drawable.I,
    R.drawable.M,
    R.drawable.O,
    R.drawable.C,
    R.drawable.J,
    R.drawable.G,
    R.drawable.b,
    R.drawable.a,
    R.drawable.S,
)
