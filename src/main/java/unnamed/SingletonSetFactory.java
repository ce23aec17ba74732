/*
 * Wraps one object in a one-element array for SetFactory.setOf, so a null argument throws
 * NullPointerException.
 */
package unnamed;

import java.util.Set;

public abstract class SingletonSetFactory {
    /**
     * Returns an immutable set containing only the specified object.
     */
    public static Set singleton(Object x) {
        return SetFactory.setOf(new Object[]{x});
    }
}
