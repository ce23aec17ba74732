/*
 * Packs exactly two values into an array, first then second, for ListFactory.listOf.
 */
package unnamed;

import java.util.List;

public abstract class ListFactory2 {
    public static List listOf(Object first, Object second) {
        return ListFactory.listOf(new Object[]{first, second});
    }
}
