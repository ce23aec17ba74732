/*
 * Builds an unmodifiable set from an array, failing fast on null or duplicate elements instead of
 * silently dropping them.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class SetFactory {
    /**
     * Returns an unmodifiable set containing the specified elements.
     * Null and duplicate elements are rejected.
     */
    public static Set setOf(Object[] elements) {
        HashSet set = new HashSet<>(elements.length);
        for (Object element : elements) {
            Objects.requireNonNull(element);
            // add returns false for an element equal to one already present, so {"a","a"} throws
            // on the second "a". An empty array gives an empty set.
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
