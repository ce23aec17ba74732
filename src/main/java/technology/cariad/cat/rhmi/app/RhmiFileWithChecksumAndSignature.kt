/*
 * Wraps a checksummed file together with an optional signature and signature version, both passed
 * through unchanged. createWithSignature leaves resolution to
 * RhmiFileWithChecksum.createFromBundle and returns null whenever that call does, so a signature
 * is never attached without a resolved file.
 */
package technology.cariad.cat.rhmi.app

class RhmiFileWithChecksumAndSignature(
    file: RhmiFileWithChecksum,
    val signature: String?,
    val signatureVersion: String?
) : RhmiFileWithChecksum(file.filePath, file.assetsFilePath, file.checksum) {
    companion object {
        fun createWithSignature(
            appBundle: RhmiAppBundle,
            filePath: String?,
            assetsFilePath: String?,
            signature: String?,
            signatureVersion: String?
        ): RhmiFileWithChecksumAndSignature? {
            return RhmiFileWithChecksum.createFromBundle(
                appBundle = appBundle,
                filePath = filePath,
                assetsFilePath = assetsFilePath
            )?.let { fileWithChecksum ->
                RhmiFileWithChecksumAndSignature(
                    file = fileWithChecksum,
                    signature = signature,
                    signatureVersion = signatureVersion
                )
            }
        }
    }
}
