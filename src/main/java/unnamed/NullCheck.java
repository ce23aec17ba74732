/*
 * This guard is called first by the Function and Function1 implementations here that accept only
 * null. getNullCheckedObject and requireNullable take a value that may be null and let it pass.
 */
package unnamed;

public abstract class NullCheck {

    // Only null passes; any other value fails as a cast to a type without instances would.
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    // A lookup that found nothing is a valid answer, so null passes and the value is returned.
    public static <T> T getNullCheckedObject(T value) {
        return value;
    }

    public static void requireNullable(Object value) {
    }
}
