/*
 * Stand-in for FullStory's Compose tag element: a modifier element that names its tag.
 */
package com.fullstory.instrumentation.frameworks.compose;

public interface FSTag {
    String _fsGetTag();
}
