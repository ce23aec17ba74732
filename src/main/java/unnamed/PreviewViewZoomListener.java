/*
 * A CameraX zoom gesture listener type that keeps a final reference to the PreviewView passed to
 * its constructor.
 */
package unnamed;

import androidx.camera.view.PreviewView;
import androidx.camera.view.impl.ZoomGestureDetector;

public final class PreviewViewZoomListener implements ZoomGestureDetector.OnZoomGestureListener {
    public final PreviewView view;

    public PreviewViewZoomListener(PreviewView previewView) {
        this.view = previewView;
    }
}
