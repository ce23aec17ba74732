/*
 * Tests of the bindables: lifecycle-bound observers, dependencies followed while active, the
 * change check of SetValueBindable (and its value read while unobserved) and the StateFlow bridge.
 */
package de.ixmevex.bindables

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindablesTest {
    /**
     * A bare lifecycle owner whose state the test sets directly through its registry.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun lifecycleObserverIsNotifiedUntilTheOwnerIsDestroyed() {
        // The owner is STARTED before the observer is added, so the observer is active from the
        // start.
        val owner = Owner().apply { registry.currentState = Lifecycle.State.STARTED }
        val name = mutableBindableOf("a")
        val seen = mutableListOf<String>()
        // The expected list begins with "a", so with true the observer is called once as soon as
        // it is added.
        name.addLifecycleObserverNotifying(owner, true) { seen += name.value }

        name.value = "b"
        // Writing an equal value a second time adds no entry, so an unchanged value notifies no
        // one.
        name.value = "b"
        owner.registry.currentState = Lifecycle.State.DESTROYED
        // Once the owner is destroyed, this change reaches no observer.
        name.value = "c"

        assertEquals(listOf("a", "b"), seen)
    }

    @Test
    fun computedBindableFollowsItsDependenciesOnlyWhileObserved() {
        val count = mutableBindableOf(1)
        val doubled = computedBindable(count) { count.value * 2 }
        val seen = mutableListOf<Int>()
        // The same lambda instance is kept so that removeObserver can find it.
        val observer = { seen += doubled.value }

        doubled.observe(callback = observer)
        count.value = 2
        doubled.removeObserver(observer)
        // No callback follows this change, yet reading the value still computes 3 * 2 = 6.
        count.value = 3

        assertEquals(listOf(4), seen)
        assertEquals(6, doubled.value)
    }

    @Test
    fun setValueBindablePassesOnOnlyChangedResults() {
        val source = mutableBindableOf(listOf(1, 2))
        // The result is a list size. [1, 2] and then [3, 4] both give 2, so no notification; [5]
        // gives 1, so exactly one notification.
        val size = SetValueBindable({ source.value.size }, source)
        var notified = 0
        size.observe { notified++ }
        assertEquals(2, size.value)

        source.value = listOf(3, 4)
        source.value = listOf(5)

        assertEquals(1, notified)
        assertEquals(1, size.value)
    }

    @Test
    fun setValueBindableReadWhileUnobservedFollowsItsDependencies() {
        val source = mutableBindableOf(listOf(1, 2))
        val size = SetValueBindable({ source.value.size }, source)
        // Read before anyone observes it, and read again after the source changes.
        assertEquals(2, size.value)

        source.value = listOf(5)

        assertEquals(1, size.value)
    }

    @Test
    fun stateFlowBindableNotifiesOnEachNewValue() {
        val flow = MutableStateFlow(1)
        val bindable = flow.asBindable()
        val seen = mutableListOf<Int?>()
        bindable.observe { seen += bindable.value }
        shadowOf(Looper.getMainLooper()).idle()

        flow.value = 2
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, seen.last())
    }
}
