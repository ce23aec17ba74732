/*
 * Copies an array into an unmodifiable list, keeping order and duplicates but rejecting nulls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ListFactory {
    /**
     * Returns an immutable list containing the specified objects.
     * Null elements are rejected.
     */
    public static List listOf(Object[] elements) {
        ArrayList list = new ArrayList<>(elements.length);
        for (Object element : elements) {
            // A null anywhere throws NullPointerException before any list is returned, so no
            // partly filled list escapes. An empty array gives an empty list.
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }
}
