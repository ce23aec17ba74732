/*
 * Decides whether the running app must update. It parses the installed version and the configured
 * minimum into KotlinVersion values and compares them.
 */
@file:JvmName("ForcedAppVersionKt")

package uk.co.obtenix.mybentley.cms.data.model

import kotlin.KotlinVersion

import uk.co.obtenix.mybentley.gem.VersionInformation

fun ForcedAppVersion?.isForcedUpdateRequired(): Boolean {

    val currentAppVersion = VersionInformation.run {
        getAppVersion().toKotlinVersion()
    }

    val forcedAppVersion: KotlinVersion? =
        this?.minimumForcedAppVersion?.let { VersionInformation.run { it.toKotlinVersion() } }

    // A null receiver, a disabled switch or a missing minimum all give false. For example,
    // installed 2.3.0 against a minimum of 2.4.0 gives true.
    return this != null &&
            isForcedUpdateEnabled &&
            forcedAppVersion != null &&
            currentAppVersion < forcedAppVersion
}
