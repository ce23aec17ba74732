/*
 * Turns a raw error string into a RemoteStartActionError. It returns the shared companion constant
 * when the string matches one exactly, and a fresh wrapper otherwise. Every constant in the
 * companion has its own branch here, so a string that reaches the final else never equals any
 * known constant. Callers always get a non-null value, and unknown codes are kept rather than
 * dropped.
 */
package technology.cariad.cat.mbb.remotestart

/**
 * Internal, so only code in this module can call it. The receiver is tested with == against each
 * constant's rawValue in turn, which is an exact, case-sensitive String comparison with no
 * trimming. The first match returns that constant itself, so === identity checks against the
 * companion values hold for parsed known codes. The chain has sixty-four branches, so one lookup
 * can cost up to that many string comparisons.
 */
internal fun String.remoteStartError(): RemoteStartActionError {

    // The numeric codes 1003 and 1008 are tested before the hex codes. Every rawValue is distinct,
    // so the order of the branches changes only how many comparisons run, never which constant
    // comes back. When adding a constant to RemoteStartActionError, add a branch here as well;
    // otherwise its string falls through to a new instance that is equal by == but is not the
    // shared object. For example, "0x2B" stops at the code0x2B branch, while "9024", which has no
    // constant, passes every branch and reaches the fallback.
    if (this == RemoteStartActionError.code1003.rawValue) { return RemoteStartActionError.code1003 }
    else if (this == RemoteStartActionError.code1008.rawValue) { return RemoteStartActionError.code1008 }
    else if (this == RemoteStartActionError.code0x00.rawValue) { return RemoteStartActionError.code0x00 }
    else if (this == RemoteStartActionError.code0x01.rawValue) { return RemoteStartActionError.code0x01 }
    else if (this == RemoteStartActionError.code0x02.rawValue) { return RemoteStartActionError.code0x02 }
    else if (this == RemoteStartActionError.code0x03.rawValue) { return RemoteStartActionError.code0x03 }
    else if (this == RemoteStartActionError.code0x10.rawValue) { return RemoteStartActionError.code0x10 }
    else if (this == RemoteStartActionError.code0x11.rawValue) { return RemoteStartActionError.code0x11 }
    else if (this == RemoteStartActionError.code0x12.rawValue) { return RemoteStartActionError.code0x12 }
    else if (this == RemoteStartActionError.code0x13.rawValue) { return RemoteStartActionError.code0x13 }
    else if (this == RemoteStartActionError.code0x14.rawValue) { return RemoteStartActionError.code0x14 }
    else if (this == RemoteStartActionError.code0x15.rawValue) { return RemoteStartActionError.code0x15 }
    else if (this == RemoteStartActionError.code0x16.rawValue) { return RemoteStartActionError.code0x16 }
    else if (this == RemoteStartActionError.code0x17.rawValue) { return RemoteStartActionError.code0x17 }
    else if (this == RemoteStartActionError.code0x18.rawValue) { return RemoteStartActionError.code0x18 }
    else if (this == RemoteStartActionError.code0x19.rawValue) { return RemoteStartActionError.code0x19 }
    else if (this == RemoteStartActionError.code0x1A.rawValue) { return RemoteStartActionError.code0x1A }
    else if (this == RemoteStartActionError.code0x1B.rawValue) { return RemoteStartActionError.code0x1B }
    else if (this == RemoteStartActionError.code0x1C.rawValue) { return RemoteStartActionError.code0x1C }
    else if (this == RemoteStartActionError.code0x1D.rawValue) { return RemoteStartActionError.code0x1D }
    else if (this == RemoteStartActionError.code0x1E.rawValue) { return RemoteStartActionError.code0x1E }
    else if (this == RemoteStartActionError.code0x1F.rawValue) { return RemoteStartActionError.code0x1F }
    else if (this == RemoteStartActionError.code0x20.rawValue) { return RemoteStartActionError.code0x20 }
    else if (this == RemoteStartActionError.code0x21.rawValue) { return RemoteStartActionError.code0x21 }
    else if (this == RemoteStartActionError.code0x22.rawValue) { return RemoteStartActionError.code0x22 }
    else if (this == RemoteStartActionError.code0x23.rawValue) { return RemoteStartActionError.code0x23 }
    else if (this == RemoteStartActionError.code0x24.rawValue) { return RemoteStartActionError.code0x24 }
    else if (this == RemoteStartActionError.code0x25.rawValue) { return RemoteStartActionError.code0x25 }
    else if (this == RemoteStartActionError.code0x26.rawValue) { return RemoteStartActionError.code0x26 }
    else if (this == RemoteStartActionError.code0x27.rawValue) { return RemoteStartActionError.code0x27 }
    else if (this == RemoteStartActionError.code0x28.rawValue) { return RemoteStartActionError.code0x28 }
    else if (this == RemoteStartActionError.code0x29.rawValue) { return RemoteStartActionError.code0x29 }
    else if (this == RemoteStartActionError.code0x2A.rawValue) { return RemoteStartActionError.code0x2A }
    else if (this == RemoteStartActionError.code0x2B.rawValue) { return RemoteStartActionError.code0x2B }
    else if (this == RemoteStartActionError.code0x2C.rawValue) { return RemoteStartActionError.code0x2C }
    else if (this == RemoteStartActionError.code0x2D.rawValue) { return RemoteStartActionError.code0x2D }
    else if (this == RemoteStartActionError.code0x2E.rawValue) { return RemoteStartActionError.code0x2E }
    else if (this == RemoteStartActionError.code0x2F.rawValue) { return RemoteStartActionError.code0x2F }
    else if (this == RemoteStartActionError.code0x30.rawValue) { return RemoteStartActionError.code0x30 }
    else if (this == RemoteStartActionError.code0x31.rawValue) { return RemoteStartActionError.code0x31 }
    else if (this == RemoteStartActionError.code0x32.rawValue) { return RemoteStartActionError.code0x32 }
    else if (this == RemoteStartActionError.code0x33.rawValue) { return RemoteStartActionError.code0x33 }
    else if (this == RemoteStartActionError.code0x34.rawValue) { return RemoteStartActionError.code0x34 }
    else if (this == RemoteStartActionError.code0x35.rawValue) { return RemoteStartActionError.code0x35 }
    else if (this == RemoteStartActionError.code0x36.rawValue) { return RemoteStartActionError.code0x36 }
    else if (this == RemoteStartActionError.code0x37.rawValue) { return RemoteStartActionError.code0x37 }
    else if (this == RemoteStartActionError.code0x38.rawValue) { return RemoteStartActionError.code0x38 }
    else if (this == RemoteStartActionError.code0x39.rawValue) { return RemoteStartActionError.code0x39 }
    else if (this == RemoteStartActionError.code0x3A.rawValue) { return RemoteStartActionError.code0x3A }
    else if (this == RemoteStartActionError.code0x3B.rawValue) { return RemoteStartActionError.code0x3B }
    else if (this == RemoteStartActionError.code0x3C.rawValue) { return RemoteStartActionError.code0x3C }
    else if (this == RemoteStartActionError.accepted.rawValue) { return RemoteStartActionError.accepted }
    else if (this == RemoteStartActionError.declined.rawValue) { return RemoteStartActionError.declined }
    else if (this == RemoteStartActionError.code9007.rawValue) { return RemoteStartActionError.code9007 }
    else if (this == RemoteStartActionError.code9008.rawValue) { return RemoteStartActionError.code9008 }
    else if (this == RemoteStartActionError.code9009.rawValue) { return RemoteStartActionError.code9009 }
    else if (this == RemoteStartActionError.code9023.rawValue) { return RemoteStartActionError.code9023 }
    else if (this == RemoteStartActionError.code9025.rawValue) { return RemoteStartActionError.code9025 }
    else if (this == RemoteStartActionError.code9026.rawValue) { return RemoteStartActionError.code9026 }
    else if (this == RemoteStartActionError.code9027.rawValue) { return RemoteStartActionError.code9027 }
    else if (this == RemoteStartActionError.code9029.rawValue) { return RemoteStartActionError.code9029 }
    else if (this == RemoteStartActionError.code9030.rawValue) { return RemoteStartActionError.code9030 }
    else if (this == RemoteStartActionError.code9031.rawValue) { return RemoteStartActionError.code9031 }
    else if (this == RemoteStartActionError.code9032.rawValue) { return RemoteStartActionError.code9032 }
    else if (this == RemoteStartActionError.code9033.rawValue) { return RemoteStartActionError.code9033 }
    else {
        // Fallback for any string that matched nothing, such as the empty string, lowercase forms
        // like "0x2b" or "declined", or codes with surrounding spaces. It wraps the receiver
        // unchanged, so rawValue keeps exactly what was received, and the function never throws.
        // The result equals only other errors built from the same string, never one of the named
        // constants.
        return RemoteStartActionError(this)
    }
}
