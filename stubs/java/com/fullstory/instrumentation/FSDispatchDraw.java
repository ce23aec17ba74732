/*
 * Stand-in for FullStory's marker for views that draw through their own dispatchDraw.
 */
package com.fullstory.instrumentation;

public interface FSDispatchDraw {
}
