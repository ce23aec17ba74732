/*
 * This guard is called first by the Function and Function1 implementations here that accept only
 * null.
 */
package unnamed;

public abstract class NullCheck {

    // Only null passes; any other value fails as a cast to a type without instances would.
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }
}
