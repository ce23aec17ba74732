/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): the renderer (draws
 * nothing).
 */
package com.google.android.filament;

public class Renderer {
}
