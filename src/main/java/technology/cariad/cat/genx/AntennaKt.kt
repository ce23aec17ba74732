/*
 * Converts native antenna integer codes to the public Antenna enum and back, going through
 * CGXAntenna raw values in both directions.
 */
@file:JvmName("AntennaKt")

package technology.cariad.cat.genx

/**
 * Only 0 and 1 map; any other integer throws IllegalArgumentException.
 */
internal val Int.antenna: Antenna
    get() = when (this) {
        CGXAntenna.CGXAntennaInner.rawValue -> Antenna.INNER
        CGXAntenna.CGXAntennaOuter.rawValue -> Antenna.OUTER
        else -> throw IllegalArgumentException("Cannot map $this to a Vehicle.Antenna")
    }

internal val Antenna.cgxAntenna: CGXAntenna
    get() = when (this) {
        Antenna.INNER -> CGXAntenna.CGXAntennaInner
        Antenna.OUTER -> CGXAntenna.CGXAntennaOuter
    }
