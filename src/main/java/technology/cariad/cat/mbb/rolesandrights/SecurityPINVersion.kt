/*
 * The version of the secure PIN flow that the backend uses for a user: V1 sends the PIN hashed
 * with a challenge, V2 authenticates it through the prepare and complete requests.
 */
package technology.cariad.cat.mbb.rolesandrights

enum class SecurityPINVersion {
    V1,
    V2
}
