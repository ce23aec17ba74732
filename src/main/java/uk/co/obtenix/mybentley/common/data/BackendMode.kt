/*
 * Where the app's requests go: the real backend, a mock server on the network, or the local
 * mock that answers in-process from the app's own WireMock data (the demo mode).
 */
package uk.co.obtenix.mybentley.common.data

enum class BackendMode {
    BACKEND,
    REMOTE_MOCK,
    LOCAL_MOCK,
    ;

    val isMock: Boolean
        get() = this != BACKEND
}
