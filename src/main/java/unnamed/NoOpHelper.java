/*
 * Holds one static method, doNothing, whose body is empty.
 */
package unnamed;

public abstract class NoOpHelper {
    public static void doNothing() {}
}
