/*
 * Models one license bundle row for display: its name, expiry state, expiry date and the functions
 * it grants. The label, status text and date color are all derived from isExpired and
 * expirationDate. Equality and hashing both use the same four fields, so two items compare as
 * equal only when all of their content matches.
 */
package uk.co.obtenix.mybentley.license.ui.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.ixmevex.compose.theme.BentleyTheme
import java.util.Date
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.resolveString

class LicenseBundleItem(
    val name: String,
    val isExpired: Boolean,
    val expirationDate: Date,
    val functions: List<LicenseBundleFunctionItem>
) : StringIdentifiable {

    fun formatExpirationDate(): String =
        AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR.format(expirationDate.toOffsetDateTime())

    /**
     * The id is the name alone, so two items with the same name but different dates or functions
     * share an id while equals still tells them apart.
     */
    override val id: String
        get() = name

    override fun equals(other: Any?): Boolean =
        if (this === other) {
            true
        } else if (other !is LicenseBundleItem) {
            false
        } else if (name != other.name) {
            false
        } else if (isExpired != other.isExpired) {
            false
        } else if (expirationDate != other.expirationDate) {
            false
        } else if (functions != other.functions) {
            false
        } else {
            true
        }

    fun getDisplayLabel(): String {
        // The status text, one space, then the formatted date, so an expired bundle reads as the
        // expired status string followed by its date.
        return getStatusText() + " " + formatExpirationDate()
    }

    @Composable
    fun userFacingDateColor(userFacingDate: Color = BentleyTheme.colors.dateText) = if (isExpired) {
        BentleyTheme.colors.expiredText
    } else {
        userFacingDate
    }

    fun getStatusText(): String = if (isExpired) {
            resolveString(R.string.license_status_expired)
        } else {
            resolveString(R.string.license_status_valid)
        }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold over the fields equals checks, so equal items always hash
        // equally.
        var result = name.hashCode()
        result = 31 * result + isExpired.hashCode()
        result = 31 * result + expirationDate.hashCode()
        result = 31 * result + functions.hashCode()
        return result
    }

    override fun toString(): String {
        return "LicenseBundleItem(name=$name, isExpired=$isExpired, expirationDate=$expirationDate, functions=$functions)"
    }
}
