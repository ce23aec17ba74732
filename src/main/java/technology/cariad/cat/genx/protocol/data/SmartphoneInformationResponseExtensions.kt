/*
 * Encodes a smartphone information response as six NUL-terminated strings and decodes it back. The
 * decoder requires the array to end with a NUL and to contain exactly six NULs. It then splits at
 * each NUL and decodes each piece as UTF-8. The pieces are assigned to fields by position, so
 * encoder and decoder must keep the same field order.
 */
package technology.cariad.cat.genx.protocol.data

import technology.cariad.cat.lcclog.logWarn

// Each field is written as a NUL-terminated UTF-8 string.
fun SmartphoneInformationResponse.toByteArray(): ByteArray {
    // The wire order is phoneName, manufacturerName, modelName, swVersion, appVersion, appName,
    // not the constructor order. A field containing a NUL character would add an extra delimiter,
    // and the decoder would then reject the array.
    var result = phoneName.toByteArray() + 0x00
    result += manufacturerName.toByteArray() + 0x00
    result += modelName.toByteArray() + 0x00
    result += swVersion.toByteArray() + 0x00
    result += appVersion.toByteArray() + 0x00
    result += appName.toByteArray() + 0x00

    return result
}

fun ByteArray.toSmartphoneInformationResponse(): SmartphoneInformationResponse? {
    val delimitersCount = count { it.toInt() == 0x00 }
    // An empty array has no last byte and also returns null here.
    if (lastOrNull()?.toInt() != 0x00) {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): SmartphoneInformationResponse must end with ${0x00.toByte().toString(16)}, but ends with ${lastOrNull()}" }
        return null
    }

    // Together with the trailing NUL, six delimiters mean exactly six fields, and any of them may
    // be empty. For example, six zero bytes decode to six empty strings.
    if (delimitersCount != 6) {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): SmartphoneInformationResponse should have 6 delimiter but has $delimitersCount" }
        return null
    }

    var stringAsByteArray = byteArrayOf()
    val strings = mutableMapOf<Int, String>()

    var count = 0
    // Collects bytes until a NUL, then stores the UTF-8 decoded string under the next index from 0
    // to 5 and starts a new buffer.
    forEach {
        if (it == 0x00.toByte()) {
            val string = String(stringAsByteArray)
            strings[count] = string
            count++
            stringAsByteArray = byteArrayOf()
        } else {
            stringAsByteArray += it
        }
    }

    // Strings are read back by index in the same order the encoder writes them.
    val phoneName = strings[0] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'phoneName'" }
        return null
    }

    val manufacturerName = strings[1] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'manufacturerName'" }
        return null
    }

    val modelName = strings[2] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'modelName'" }
        return null
    }

    val swVersion = strings[3] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'swVersion'" }
        return null
    }

    val appVersion = strings[4] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'appVersion'" }
        return null
    }

    val appName = strings[5] ?: run {
        logWarn("GenX", null) { "toSmartphoneInformationResponse(): could not decode 'appName'" }
        return null
    }

    // Named arguments map the wire order back onto the constructor's parameter order.
    return SmartphoneInformationResponse(
        phoneName = phoneName,
        appName = appName,
        manufacturerName = manufacturerName,
        modelName = modelName,
        swVersion = swVersion,
        appVersion = appVersion
    )
}
