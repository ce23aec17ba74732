/*
 * An ExoPlayer DebugViewProvider implementation that declares no fields or methods of its own.
 */
package unnamed;

import com.google.android.exoplayer2.util.DebugViewProvider;

public final class ExoDebugViewProvider implements DebugViewProvider {
}
