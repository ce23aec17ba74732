/*
 * Wraps a character-set name as a value. As a data class, two instances with the same rawValue are
 * equal. The constants cover common names, and "*" stands for any charset.
 */
package technology.cariad.cat.httpclient

/**
 * The Charset indicates which character set a request or response can/should process.
 */
data class Charset(val rawValue: String) {

    companion object {
        val UTF_8: Charset = Charset("utf-8")

        val utf8: Charset get() = UTF_8

        val UTF_16: Charset = Charset("utf-16")

        val ISO_8859_5: Charset = Charset("iso-8859-5")

        val ANY: Charset = Charset("*")

        val any: Charset get() = ANY
    }
}
