/*
 * Checks that the factory, given the application context, returns a
 * ModelSpecificDistanceCalculator.
 */
package org.altbeacon.beacon.distance

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelSpecificDistanceCalculatorFactoryTest {
    @Test
    fun createsTheModelSpecificCalculator() {
        val context = RuntimeEnvironment.getApplication()
        // The factory gets the application context from Robolectric.
        val calculator = ModelSpecificDistanceCalculatorFactory().getInstance(context)
        assertTrue(calculator is ModelSpecificDistanceCalculator)
    }
}
