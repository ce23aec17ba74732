/*
 * A Predicate over Jetty pool entries that casts each to Pool.Entry and leaves the decision to
 * AbstractConnectionPool.n.
 */
package unnamed;

import java.util.function.Predicate;

import org.eclipse.jetty.client.AbstractConnectionPool;
import org.eclipse.jetty.util.Pool;

public final class ConnectionPoolPredicate implements Predicate {
    @Override
    public final boolean test(Object entry) {
        return AbstractConnectionPool.n((Pool.Entry) entry);
    }
}
