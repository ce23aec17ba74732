/*
 * Adds each int it accepts to a shared AtomicLong atomically, so several threads may feed one
 * total. For example, accept(3) then accept(-1) leaves the total 2 higher.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

public final class AtomicLongIntConsumer implements IntConsumer {
    public final AtomicLong total;

    public AtomicLongIntConsumer(AtomicLong atomicLong) {
        this.total = atomicLong;
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        this.total.addAndGet(i);
    }
}
