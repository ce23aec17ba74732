/*
 * Declares an ExoPlayer HlsPlaylistTracker.Factory type whose class body adds no members.
 */
package unnamed;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;

public final class HlsTrackerFactory implements HlsPlaylistTracker.Factory {}
