/*
 * A predicate that is true when a Jetty Pool.Entry reports itself idle; any other object type
 * throws ClassCastException.
 */
package unnamed;

import java.util.function.Predicate;

import org.eclipse.jetty.util.Pool;

public final class PoolEntryIdlePredicate implements Predicate {
    @Override // java.util.function.Predicate
    public final boolean test(Object o) {
        return ((Pool.Entry) o).isIdle();
    }
}
