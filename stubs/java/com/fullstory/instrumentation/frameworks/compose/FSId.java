/*
 * Stand-in for FullStory's Compose id element: a modifier element that names its id.
 */
package com.fullstory.instrumentation.frameworks.compose;

public interface FSId {
    String _fsGetId();
}
