/*
 * Declares a type as a Guava graph SuccessorsFunction; the class body declares nothing.
 */
package unnamed;

import com.google.common.graph.SuccessorsFunction;

public final class GraphSuccessorsFunction implements SuccessorsFunction {}
