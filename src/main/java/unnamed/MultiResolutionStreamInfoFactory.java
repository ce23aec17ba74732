/*
 * A static shortcut to the camera2 MultiResolutionStreamInfo constructor, forwarding width, height
 * and the physical camera id string in the same order.
 */
package unnamed;

import android.hardware.camera2.params.MultiResolutionStreamInfo;

public abstract class MultiResolutionStreamInfoFactory {
    /**
     * Creates a new object of {@link android.hardware.camera2.params.MultiResolutionStreamInfo}.
     */
    public static MultiResolutionStreamInfo create(int width, int height, String physicalCameraId) {
        return new MultiResolutionStreamInfo(width, height, physicalCameraId);
    }
}
