/*
 * Wraps a file path and reports, as a Result, whether that file exists; any exception from the
 * check, such as a SecurityException, becomes a FileAccess error.
 */
package technology.cariad.cat.keychain

import java.io.File
import technology.cariad.cat.keychain.Keychain.Error
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

data class EncryptedFile(val filePath: String) {
    fun checkExists(): Result<Boolean, Error> {
        return try {
            Success(File(filePath).exists())
        } catch (exception: Exception) {
            Failure(Error.FileAccess(exception))
        }
    }
}
