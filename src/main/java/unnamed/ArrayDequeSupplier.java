/*
 * A Supplier that builds a new, empty ArrayDeque on every get, so no two callers share a deque.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.function.Supplier;

public final class ArrayDequeSupplier implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        return new ArrayDeque();
    }
}
