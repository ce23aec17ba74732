/*
 * Classifies a backend mode: both mock modes count as mock, BACKEND does not.
 */
package uk.co.obtenix.mybentley.common.data

fun BackendMode.isMock() =
    when (this) {
        BackendMode.BACKEND -> false
        BackendMode.LOCAL_MOCK, BackendMode.REMOTE_MOCK -> true
    }
