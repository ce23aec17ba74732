/*
 * Links each supported vehicle platform to its PiloPaVersion through one private table and
 * converts in both directions. Each platform object copies its major and minor numbers from its
 * matching PiloPaVersion. Any version or platform missing from the table becomes NotSupported,
 * with its numbers kept. For table entries, fromPiloPaVersion(getPiloPaVersion(p)) returns p
 * itself.
 */
package technology.cariad.cat.remoteparkassist.plugin

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion

/**
 * Vehicle platforms and their PiloPa versions.
 */
sealed interface VehiclePlatform {
    val major: Int
    val minor: Int

    interface MLB {
        data object V1_0 : VehiclePlatform {
            override val major: Int = PiloPaVersion.MLB.V1_0.major
            override val minor: Int = PiloPaVersion.MLB.V1_0.minor
        }

        data object V1_1 : VehiclePlatform {
            override val major: Int = PiloPaVersion.MLB.V1_1.major
            override val minor: Int = PiloPaVersion.MLB.V1_1.minor
        }

        data object V1_2 : VehiclePlatform {
            override val major: Int = PiloPaVersion.MLB.V1_2.major
            override val minor: Int = PiloPaVersion.MLB.V1_2.minor
        }
    }

    interface MEB {
        data object V2_2 : VehiclePlatform {
            override val major: Int = PiloPaVersion.MEB.V2_2.major
            override val minor: Int = PiloPaVersion.MEB.V2_2.minor
        }
    }

    /**
     * As a data class, two NotSupported values with equal numbers are equal and collapse to one
     * entry in a Set.
     */
    data class NotSupported(override val major: Int, override val minor: Int) : VehiclePlatform

    companion object {
        /**
         * This table is the only link between platforms and versions, so a new platform object
         * needs an entry here or both conversions treat it as NotSupported.
         */
        private val VERSION_BY_PLATFORM = mapOf<VehiclePlatform, PiloPaVersion>(
            MLB.V1_0 to PiloPaVersion.MLB.V1_0,
            MLB.V1_1 to PiloPaVersion.MLB.V1_1,
            MLB.V1_2 to PiloPaVersion.MLB.V1_2,
            MEB.V2_2 to PiloPaVersion.MEB.V2_2,
            PPE.V3_0 to PiloPaVersion.PPE.V3_0,
            PPE.V3_1 to PiloPaVersion.PPE.V3_1,
            PPE.V3_2 to PiloPaVersion.PPE.V3_2,
            PPE.V4_0 to PiloPaVersion.PPE.V4_0,
        )

        /**
         * Recomputed on every access from PiloPaVersion.allVersions; versions absent from the table
         * appear as NotSupported entries.
         */
        val platforms: Set<VehiclePlatform>
            get() = PiloPaVersion.allVersions.map { fromPiloPaVersion(it) }.toSet()

        /** The platforms of the core's supported versions, enabled unless a configuration says otherwise. */
        fun defaultPlatforms(): Set<VehiclePlatform> =
            PiloPaVersion.supportedVersions.map { fromPiloPaVersion(it) }.toSet()

        /**
         * Map lookup uses equals: a NotSupported platform is never a key, even if its numbers
         * match a known version, so it comes back as PiloPaVersion.NotSupported with the same
         * major and minor.
         */
        fun getPiloPaVersion(vehiclePlatform: VehiclePlatform): PiloPaVersion =
            VERSION_BY_PLATFORM[vehiclePlatform] ?: PiloPaVersion.NotSupported(
                vehiclePlatform.major,
                vehiclePlatform.minor
            )

        // Matches by identity, not by equals.
        fun fromPiloPaVersion(piloPaVersion: PiloPaVersion): VehiclePlatform =
            VERSION_BY_PLATFORM.entries.firstOrNull {
                // An object that equals a table version but is a different instance still falls
                // through to NotSupported.
                it.value === piloPaVersion
            }?.key ?: NotSupported(piloPaVersion.major, piloPaVersion.minor)

    }

    interface PPE {
        data object V3_0 : VehiclePlatform {
            override val major: Int = PiloPaVersion.PPE.V3_0.major
            override val minor: Int = PiloPaVersion.PPE.V3_0.minor
        }

        data object V3_1 : VehiclePlatform {
            override val major: Int = PiloPaVersion.PPE.V3_1.major
            override val minor: Int = PiloPaVersion.PPE.V3_1.minor
        }

        data object V3_2 : VehiclePlatform {
            override val major: Int = PiloPaVersion.PPE.V3_2.major
            override val minor: Int = PiloPaVersion.PPE.V3_2.minor
        }

        data object V4_0 : VehiclePlatform {
            override val major: Int = PiloPaVersion.PPE.V4_0.major
            override val minor: Int = PiloPaVersion.PPE.V4_0.minor
        }
    }
}
