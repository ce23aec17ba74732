/*
 * Models PiloPa versions as major/minor pairs grouped into MLB, MEB and PPE families, plus NotSet
 * and NotSupported markers. Each family's companion exposes a versions list and a wider
 * allVersions list, and the outer companion joins these. fromMajorMinor maps raw numbers to one of
 * these objects, then filters the result against the enabled versions the caller passes in.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

sealed interface PiloPaVersion {
    val major: Int
    val minor: Int

    sealed interface MLB : PiloPaVersion {
        data object V1_0 : MLB {
            override val major: Int = 1
            override val minor: Int = 0
        }

        data object V1_1 : MLB {
            override val major: Int = 1
            override val minor: Int = 1
        }

        data object V1_2 : MLB {
            override val major: Int = 1
            override val minor: Int = 2
        }

        companion object {
            val versions = listOf(
                V1_0,
                V1_1,
                V1_2
            )

            /**
             * Equals versions, since all three MLB objects are already listed there.
             */
            val allVersions: List<MLB> = versions
        }
    }

    sealed interface MEB : PiloPaVersion {
        data object V2_2 : MEB {
            override val major: Int = 2
            override val minor: Int = 2
        }

        companion object {
            val versions = listOf(
                V2_2
            )

            val allVersions: List<MEB> = versions
        }
    }

    sealed interface PPE : PiloPaVersion {
        data object V3_0 : PPE {
            override val major: Int = 3
            override val minor: Int = 0
        }

        data object V3_1 : PPE {
            override val major: Int = 3
            override val minor: Int = 1
        }

        data object V3_2 : PPE {
            override val major: Int = 3
            override val minor: Int = 2
        }

        data object V4_0 : PPE {
            override val major: Int = 4
            override val minor: Int = 0
        }

        companion object {
            /**
             * Holds only V3_0, so V3_1, V3_2 and V4_0 reach allVersions but never
             * supportedVersions.
             */
            val versions = listOf(
                V3_0
            )

            val allVersions: List<PPE> = versions + V3_1 + V3_2 + V4_0
        }
    }

    /**
     * Uses -1 for both numbers, and fromMajorMinor never returns it: the pair (-1, -1) becomes
     * NotSupported.
     */
    data object NotSet : PiloPaVersion {
        override val major = -1
        override val minor = -1
    }

    data class NotSupported(
        override val major: Int,
        override val minor: Int
    ) : PiloPaVersion

    companion object {
        /**
         * Joined in MLB, MEB, PPE order, giving five supported versions against eight known ones.
         */
        val supportedVersions: List<PiloPaVersion> = MLB.versions + MEB.versions + PPE.versions
        val allVersions: List<PiloPaVersion> = MLB.allVersions + MEB.allVersions + PPE.allVersions

        val defaultVersion: PiloPaVersion = MLB.V1_2
        val latestVersion: PiloPaVersion = MEB.V2_2

        /**
         * Maps the pair to a known object, or to NotSupported if there is none. The match is kept
         * only if it is in enabledVehiclePlatforms, compared by data-object equality. Example: (3,
         * 1) with a set holding only MLB versions yields PPE.V3_1, which is absent, so
         * NotSupported(3, 1) is returned. An empty set makes every result NotSupported.
         */
        fun fromMajorMinor(major: Int, minor: Int, enabledVehiclePlatforms: Set<PiloPaVersion>): PiloPaVersion =
            when {
                major == 2 && minor == 2 -> MEB.V2_2
                major == 1 && minor == 0 -> MLB.V1_0
                major == 1 && minor == 1 -> MLB.V1_1
                major == 1 && minor == 2 -> MLB.V1_2
                major == 3 && minor == 0 -> PPE.V3_0
                major == 3 && minor == 1 -> PPE.V3_1
                major == 3 && minor == 2 -> PPE.V3_2
                major == 4 && minor == 0 -> PPE.V4_0
                else -> NotSupported(major, minor)
            }.let { piloPaVersion ->
                if (piloPaVersion in enabledVehiclePlatforms) piloPaVersion else NotSupported(
                    major,
                    minor
                )
            }
    }
}
