package technology.cariad.cat.license

/**
 * Makes a color useable for hex based css values.
 *
 * A css hex value needs to be 6 chars long
 */
internal fun Int.alphaFilteredHex(): String {
    // Drop the alpha channel and convert it to a hex String
    return (this and 0xFFFFFF).toString(16)
        // ensure 6 chars for later css value
        .padStart(6, '0')
}
