/*
 * Always throws IllegalArgumentException without a message; the argument is ignored.
 */
package unnamed;

public abstract class IllegalArgumentThrower {
    public static void throwIllegalArgument(Object resource) {
        throw new IllegalArgumentException();
    }
}
