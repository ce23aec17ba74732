/*
 * Takes a value that a lambda computes only for the check it makes on the way, such as a cast that
 * fails for a value of the wrong type, and discards it.
 */
package unnamed;

public abstract class ValueSink {

    public static void consume(Object value) {
    }
}
