/*
 * Lists the icons the RPA screens need, each as an Int: action buttons, a chevron, FAQ entries and
 * alert or warning markers. Screens read a set through LocalRpaIcons.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

data class RpaIcons(
    val close: Int,
    val more: Int,
    val infoCircle: Int,
    val reverse: Int,
    val parkingButton: Int,
    val parkingOffButton: Int,
    val startStopEngineButton: Int,
    val chevron: Int,
    val faqBrochure: Int,
    val faqDriverAssistance: Int,
    val faqParkingIn: Int,
    val faqParkingOut: Int,
    val faqBin: Int,
    val faqInfoCircle: Int,
    val faqCustomerCenter: Int,
    val alertWarning: Int,
    val alert: Int,
    val warning: Int,
)
