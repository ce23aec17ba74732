/*
 * Picks the scope whose level is exactly T2; the first match wins, and an empty list or no match
 * gives null.
 */
@file:JvmName("AuthenticationScopeKt")

package technology.cariad.cat.mbb.rolesandrights

internal val List<AuthenticationScope>.t2Scope: String?
    get() =
        this.firstOrNull { it.authLevel == "T2" }?.scope
