/*
 * Tests the loading and observing helpers. createBiProxy wraps a loader lambda whose context
 * reports a new value, an unchanged value or a failure. proxy.load runs the lambda and updates the
 * loadable's value, state, time and value flow. ObservableValue calls its observers directly.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class LoadableTest {
    @Test
    fun loadsCachesAndReloadsWhileItsObserversSeeEachValue() = runBlocking {
        var source = 1
        var loads = 0
        val proxy = createBiProxy<Int, String> { context -> loads++; context.newValueOrUnchanged(source) }
        val loadable = proxy.loadable
        // The Unconfined dispatcher starts collecting at once, so the initial null is caught
        // before the first load. take(3) ends the collection after three values.
        val values = async(Dispatchers.Unconfined) { loadable.valueFlow.take(3).toList() }

        assertEquals(Success<Int, String>(1), proxy.load())
        val firstLoadedAt = loadable.lastUpdatedAt()
        assertEquals(1, loadable.result()!!.value)
        // an unchanged value keeps the value but renews the time it was loaded at
        assertEquals(Success<Int, String>(1), proxy.load())
        assertNotEquals(firstLoadedAt, loadable.lastUpdatedAt())
        source = 2
        assertEquals(Success<Int, String>(2), proxy.load())

        // Every load runs the lambda, the unchanged one included.
        assertEquals(3, loads)
        // The unchanged second load adds nothing to the flow, so the three values are the initial
        // null, then 1, then 2.
        assertEquals(listOf(null, 1, 2), values.await())
    }

    @Test
    fun aFailedLoadKeepsTheLastValueAndReportsTheError() = runBlocking {
        var failing = false
        val proxy = createBiProxy<Int, String> { context -> if (failing) context.failure("offline") else context.newValue(7) }
        proxy.load()
        failing = true

        assertEquals(Failure<Int, String>("offline"), proxy.load())
        // The value 7 from the first load stays readable while the state reports the error.
        assertEquals(7, proxy.loadable.value())
        assertEquals(LoadingState.Error<String>("offline"), proxy.loadable.state())
    }

    @Test
    fun aThrowingLoadEndsTheWaitWithItsExceptionAndLeavesTheLoadingState() = runBlocking {
        var throwing = true
        val proxy = createBiProxy<Int, String> { context -> if (throwing) throw IllegalStateException("offline") else context.newValue(7) }
        // awaited from its own scope, so a waiter that is never resumed fails the test instead of hanging it
        val load = CoroutineScope(Dispatchers.Default).async { runCatching { proxy.load() } }

        val outcome = withTimeoutOrNull(5_000) { load.await() }
        assertNotNull("the load still waits after 5 s", outcome)
        assertEquals("java.lang.IllegalStateException: offline", outcome!!.exceptionOrNull().toString())
        // No value was loaded before the throw, so the state goes back to NotYetLoaded instead of
        // staying in loading.
        assertEquals(LoadingState.NotYetLoaded<String>(), proxy.loadable.state())
        throwing = false
        // Once the lambda stops throwing, the same proxy loads normally.
        assertEquals(Success<Int, String>(7), proxy.load())
    }

    @Test
    fun observersHearOfEachChangeAndANewOneOfTheCurrentValue() {
        val observable = ObservableValue(1)
        val seen = mutableListOf<Int>()
        val observer: (Int) -> Unit = { seen += it }

        // notifyCurrentState hands the current 1 to the observer at once.
        observable.observe(notifyCurrentState = true, observer = observer)
        // Setting the equal value 1 notifies no one, which is why seen holds only one 1.
        observable.setValue(1)
        observable.setValue(2)
        observable.removeObserver(observer)
        // After removeObserver, the change to 3 goes unseen.
        observable.setValue(3)

        assertEquals(listOf(1, 2), seen)
    }
}
