/*
 * The status line of a car remote tile: either a plain info text, or a coloured status of one of
 * four kinds with a short text and an optional info text shown after it.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

sealed class CarRemoteStatus {

    data class Simple(val text: String) : CarRemoteStatus()

    data class Status(val status: CarRemoteStatus.Status.Status, val text: CarRemoteStatus.Status.Text) : CarRemoteStatus() {

        enum class Status { IN_PROGRESS, INFO, ACTIVE, ERROR }

        sealed class Text {
            abstract val shortText: String?
            abstract val infoText: String?

            data class Colored(override val shortText: String?) : Text() {
                override val infoText: String? get() = null
            }

            data class ColoredInfo(override val shortText: String?, override val infoText: String?) : Text()
        }

        companion object {
            /** A coloured short text, followed by infoText when there is one. */
            fun create(status: Status, shortText: String?, infoText: String? = null): CarRemoteStatus.Status =
                CarRemoteStatus.Status(status, if (infoText == null) Text.Colored(shortText) else Text.ColoredInfo(shortText, infoText))
        }
    }
}
