/*
 * Tests that map transforms a Success and skips a Failure, and that mapError wraps the original
 * error in a new ContextualizedError. The wrapping error keeps the original as underlyingSDKError,
 * reports its reason and uuid, and includes its description in its own.
 */
package technology.cariad.cat.utility.result

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.reason
import technology.cariad.cat.utility.error.underlyingSDKError

class ResultTest {
    /**
     * An error whose context carries only a reason.
     */
    private class Offline : ContextualizedError {
        override val context = ContextualizedErrorContext(ContextualizedErrorContextKey.reasonKey to "no network")
    }

    /**
     * Wraps another SDKError by building its own context from the underlying error.
     */
    private class LoadFailed(underlying: SDKError) : ContextualizedError {
        override val context = underlying.asUnderlyingContext()
    }

    @Test
    fun aValueIsMappedAndAnErrorIsCarriedIntoTheCallersError() {
        val loaded: Result<Int, SDKError> = Success(2)
        // 2 is doubled to the string "4", and mapError does nothing on a Success.
        assertEquals(Success<String, SDKError>("4"), loaded.map { "${it * 2}" }.mapError { LoadFailed(it) })

        val offline = Offline()
        // On a Failure, map is skipped and mapError wraps Offline in LoadFailed.
        val failed = (Failure<Int, SDKError>(offline) as Result<Int, SDKError>).map { it * 2 }.mapError { LoadFailed(it) }
        assertNull(failed.getResultOrNull())
        val error = failed.getErrorOrNull()!!
        assertSame(offline, error.underlyingSDKError)
        assertEquals("no network", error.reason)
        // The wrapper's uuid is the same as the underlying error's uuid.
        assertEquals(offline.context[ContextualizedErrorContextKey.uuidKey], error.context[ContextualizedErrorContextKey.uuidKey])
        // The description names the wrapping class first and includes the underlying class's
        // description.
        assertTrue(error.describe(), error.describe().startsWith("ResultTest\$LoadFailed [") && error.describe().contains("ResultTest\$Offline ["))
    }
}
