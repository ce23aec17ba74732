/*
 * Region checks on assistance phone numbers, comparing the number's region with a region code's
 * code value.
 */
package uk.co.obtenix.mybentley.assistancecall.data

import uk.co.obtenix.mybentley.assistancecall.domain.VehicleAssistancePhoneNumber
import uk.co.obtenix.mybentley.util.RegionCode

internal fun VehicleAssistancePhoneNumber.isChinaNumber() = this.region == RegionCode.CHINA.code

internal fun VehicleAssistancePhoneNumber.isSouthKoreaNumber() =
    this.region == RegionCode.SOUTH_KOREA.code
