/*
 * Static helper that builds a MediaCodecInfo.VideoCapabilities.PerformancePoint, passing width,
 * height and frame rate straight to its constructor.
 */
package unnamed;

import android.media.MediaCodecInfo;

public abstract class PerformancePointFactory {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, fps);
    }
}
