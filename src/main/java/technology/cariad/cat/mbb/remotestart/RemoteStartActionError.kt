/*
 * Models a remote start action error as a thin wrapper around a raw string code, and exposes the
 * known codes as shared companion instances. The codes come in three shapes: hex-style strings,
 * two word values and four-digit numeric strings. Because the class is a data class, two instances
 * with the same rawValue are equal and hash alike, whether or not they are the same shared object.
 */
package technology.cariad.cat.mbb.remotestart

import java.io.Serializable

/**
 * rawValue is the only property, so it alone drives equals, hashCode, toString and copy. Because
 * it is a String, the whole object can be serialized through Serializable. A deserialized value is
 * a new object that is equal to the matching constant with ==, but not with ===.
 */
data class RemoteStartActionError(val rawValue: String) : Serializable{
    /**
     * The constants are built once, when the companion is first used, and each name repeats its
     * rawValue. String.remoteStartError must list every one of them, or parsing will not return
     * these shared instances.
     */
    companion object{
        val code0x00 = RemoteStartActionError("0x00")
        val code0x01 = RemoteStartActionError("0x01")
        val code0x02 = RemoteStartActionError("0x02")
        val code0x03 = RemoteStartActionError("0x03")
        val code0x10 = RemoteStartActionError("0x10")
        val code0x11 = RemoteStartActionError("0x11")
        val code0x12 = RemoteStartActionError("0x12")
        val code0x13 = RemoteStartActionError("0x13")
        val code0x14 = RemoteStartActionError("0x14")
        val code0x15 = RemoteStartActionError("0x15")
        val code0x16 = RemoteStartActionError("0x16")
        val code0x17 = RemoteStartActionError("0x17")
        val code0x18 = RemoteStartActionError("0x18")
        val code0x19 = RemoteStartActionError("0x19")
        /**
         * Raw values are compared as exact strings, so the letter digits here are uppercase:
         * "0x1A" equals this constant, while "0x1a" does not.
         */
        val code0x1A = RemoteStartActionError("0x1A")
        val code0x1B = RemoteStartActionError("0x1B")
        val code0x1C = RemoteStartActionError("0x1C")
        val code0x1D = RemoteStartActionError("0x1D")
        val code0x1E = RemoteStartActionError("0x1E")
        val code0x1F = RemoteStartActionError("0x1F")
        val code0x20 = RemoteStartActionError("0x20")
        val code0x21 = RemoteStartActionError("0x21")
        val code0x22 = RemoteStartActionError("0x22")
        val code0x23 = RemoteStartActionError("0x23")
        val code0x24 = RemoteStartActionError("0x24")
        val code0x25 = RemoteStartActionError("0x25")
        val code0x26 = RemoteStartActionError("0x26")
        val code0x27 = RemoteStartActionError("0x27")
        val code0x28 = RemoteStartActionError("0x28")
        val code0x29 = RemoteStartActionError("0x29")
        val code0x2A = RemoteStartActionError("0x2A")
        val code0x2B = RemoteStartActionError("0x2B")
        val code0x2C = RemoteStartActionError("0x2C")
        val code0x2D = RemoteStartActionError("0x2D")
        val code0x2E = RemoteStartActionError("0x2E")
        val code0x2F = RemoteStartActionError("0x2F")
        val code0x30 = RemoteStartActionError("0x30")
        val code0x31 = RemoteStartActionError("0x31")
        val code0x32 = RemoteStartActionError("0x32")
        val code0x33 = RemoteStartActionError("0x33")
        val code0x34 = RemoteStartActionError("0x34")
        val code0x35 = RemoteStartActionError("0x35")
        val code0x36 = RemoteStartActionError("0x36")
        val code0x37 = RemoteStartActionError("0x37")
        val code0x38 = RemoteStartActionError("0x38")
        val code0x39 = RemoteStartActionError("0x39")
        val code0x3A = RemoteStartActionError("0x3A")
        val code0x3B = RemoteStartActionError("0x3B")
        val code0x3C = RemoteStartActionError("0x3C")
        /**
         * These two are words rather than codes, and their case also matters: "Accepted" matches,
         * "accepted" does not.
         */
        val accepted = RemoteStartActionError("Accepted")
        val declined = RemoteStartActionError("Declined")
        val code1003 = RemoteStartActionError("1003")
        val code1008 = RemoteStartActionError("1008")
        val code9007 = RemoteStartActionError("9007")
        val code9008 = RemoteStartActionError("9008")
        val code9009 = RemoteStartActionError("9009")
        val code9023 = RemoteStartActionError("9023")
        val code9025 = RemoteStartActionError("9025")
        val code9026 = RemoteStartActionError("9026")
        val code9027 = RemoteStartActionError("9027")
        val code9029 = RemoteStartActionError("9029")
        val code9030 = RemoteStartActionError("9030")
        val code9031 = RemoteStartActionError("9031")
        val code9032 = RemoteStartActionError("9032")
        val code9033 = RemoteStartActionError("9033")
    }
}
