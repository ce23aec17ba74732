/*
 * Converts between bytes and hexadecimal text: encoders write uppercase digit pairs after a single
 * 0x prefix, and parsers strip that prefix before reading digits.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.conversions

/**
 * Byte & hex helper functions.
 */
const val HEX_PREFIX = "0x"
private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHexString(): String {
    val result = StringBuilder(size * 2)

    forEach {
        val i = it.toInt()
        // Infix shr and and run left to right, and the mask drops the sign extension of negative
        // bytes, so -1 gives FF and [0x12, 0xAB] gives 0x12AB.
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }

    return HEX_PREFIX + result.toString()
}

fun Byte.toHexString(): String {
    return ByteArray(1) { this }.toHexString()
}

fun UByte.toHexString(): String {
    return ByteArray(1) { this.toByte() }.toHexString()
}

fun UByteArray.toHexString(): String {
    return ByteArray(this.size) { this[it].toByte() }.toHexString()
}

fun String.hexStringToByte(): Byte {
    val hexString = removePrefix(HEX_PREFIX)
    val firstDigit: Int = Character.digit(hexString[0], 16)
    val secondDigit: Int = Character.digit(hexString[1], 16)

    // Only the first two characters are read; any non-hex digit turns the whole byte into 0, and
    // FF gives -1.
    if ((firstDigit == -1) || (secondDigit == -1)) {
        return 0
    }

    return ((firstDigit shl 4) + secondDigit).toByte()
}

fun String.hexStringToBytes(): ByteArray {

    val cleaned = filterNot { it.isWhitespace() }
    val hexString = cleaned.removePrefix(HEX_PREFIX)

    // Whitespace is removed first, so "0x01 A2" gives two bytes; an odd digit count yields an
    // empty array.
    if (hexString.length % 2 == 1) {
        return byteArrayOf()
    }

    val bytes = ByteArray(hexString.length / 2)

    for (i in 0 until hexString.length step 2) {
        val index = i / 2
        val offset = i + 2
        bytes[index] = hexString.substring(i, offset).hexStringToByte()
    }

    return bytes
}

fun String.hexStringToUByte(): UByte {
    return hexStringToByte().toUByte()
}

fun String.hexStringToUBytes(): UByteArray {
    return hexStringToBytes().toUBytes()
}

fun String.hexStringToLong(): Long {
    return removePrefix(HEX_PREFIX).toLong(16)
}

fun Long.toHexString(): String {
    // Lowercase and unpadded, unlike the byte encoders.
    return HEX_PREFIX + this.toString(16)
}
