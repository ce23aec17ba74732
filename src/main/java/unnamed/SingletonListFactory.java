/*
 * Wraps one element in an array for ListFactory.listOf, so a null element throws
 * NullPointerException.
 */
package unnamed;

import java.util.List;

public abstract class SingletonListFactory {
    /**
     * Returns an immutable list containing only the specified object.
     */
    public static List singletonList(Object element) {
        return ListFactory.listOf(new Object[]{element});
    }
}
