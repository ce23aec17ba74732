/*
 * Takes a snapshot of the debug backend and CMS preferences as a value object, with Custom as the
 * only concrete preset, built by currentCustomPreset. Equality, hashing and toString cover all
 * five fields, so two snapshots taken while the preferences are unchanged compare equal.
 */
package uk.co.obtenix.mybentley.common.data

import uk.co.obtenix.mybentley.common.preferences.Preferences.Debug

sealed class BackendPreset(
    val backendMode: BackendMode,
    val backendEnvironment: BackendEnvironment,
    val cmsEnvironment: CMSEnvironment,
    val cmsBackend: CMSBackend,
    val customMsgUrl: String
) {
    companion object {
        /**
         * A null customMsgUrl preference becomes an empty string, so the field is never null.
         */
        fun currentCustomPreset(): Custom =
            Custom(
                backendMode = Debug.backendMode.value,
                backendEnvironment = Debug.msgBackend.value,
                cmsEnvironment = Debug.cmsEnvironment.value,
                cmsBackend = Debug.cmsBackend.value,
                customMsgUrl = Debug.customMsgUrl.value ?: ""
            )
    }

    class Custom(
        backendMode: BackendMode,
        backendEnvironment: BackendEnvironment,
        cmsEnvironment: CMSEnvironment,
        cmsBackend: CMSBackend,
        customMsgUrl: String
    ) : BackendPreset(backendMode, backendEnvironment, cmsEnvironment, cmsBackend, customMsgUrl)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Because runtime classes are compared, only presets of the same subclass can be equal,
         * even when all their fields match.
         */
        if (javaClass != other?.javaClass) return false

        other as BackendPreset

        if (backendMode != other.backendMode) return false
        if (backendEnvironment != other.backendEnvironment) return false
        if (cmsEnvironment != other.cmsEnvironment) return false
        if (cmsBackend != other.cmsBackend) return false
        if (customMsgUrl != other.customMsgUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 combination over the same fields that equals compares, so
        // equal presets always have equal hash codes.
        var result = backendMode.hashCode()
        result = 31 * result + backendEnvironment.hashCode()
        result = 31 * result + cmsEnvironment.hashCode()
        result = 31 * result + cmsBackend.hashCode()
        result = 31 * result + customMsgUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "BackendPreset(backendMode=$backendMode, backendEnvironment=$backendEnvironment, cmsEnvironment=$cmsEnvironment, cmsBackend=$cmsBackend, customMsgUrl='$customMsgUrl')"
    }
}
