/*
 * Checks that TAG, read inside LoggingTest, is the module name rcc followed by this class name.
 */
package technology.cariad.cat.rcc

import org.junit.Assert.assertEquals
import org.junit.Test
import technology.cariad.cat.rcc.common.log.TAG

class LoggingTest {
    @Test
    fun tagNamesTheModuleAndTheClass() {
        assertEquals("rcc: LoggingTest", TAG)
    }
}
