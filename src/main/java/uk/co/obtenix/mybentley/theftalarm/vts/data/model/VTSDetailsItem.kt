/*
 * Defines the kinds of row a VTS details list can show: a header with an optional info icon, a
 * detail row with an optional title and tap callback, a certificate row and a footer row.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.data.model

sealed class VTSDetailsItem {

    data class  HeaderItem(
        val title: String,
        val hasInfoIcon: Boolean = false)
        : VTSDetailsItem()

    data class  MyDetailsItem(
        val title: String?,
        val value: String,
        val isEditable: Boolean = true,
        val onSelected: (() -> Unit)?)
        : VTSDetailsItem()

    data class  CertificateItem(val title: String)
        : VTSDetailsItem()

    data class  FooterItem(val title: String)
        : VTSDetailsItem()
}
