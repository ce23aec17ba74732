/*
 * Binds scene content settings to a SceneView supplied later: the scene, environment, light and
 * camera nodes, a node list, a camera manipulator, a window manager, a gesture listener and three callbacks. invoke
 * casts its argument to SceneView and forwards the stored values to SceneKt.A, with the view last.
 */
package unnamed;

import com.google.android.filament.Scene;

import io.github.sceneview.SceneKt;
import io.github.sceneview.SceneView;
import io.github.sceneview.environment.Environment;
import io.github.sceneview.gesture.CameraGestureDetector;
import io.github.sceneview.gesture.GestureDetector;
import io.github.sceneview.node.CameraNode;
import io.github.sceneview.node.LightNode;
import io.github.sceneview.node.ViewNode2;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SceneViewLambda implements Function1 {

    public final Scene scene;

    public final Environment environment;

    public final LightNode lightNode;

    public final CameraNode cameraNode;

    /**
     * The list reference is stored, not copied, so any additions or removals its owner makes
     * before invoke are what SceneKt.A receives.
     */
    public final List nodes;

    public final CameraGestureDetector.CameraManipulator cameraManipulator;

    public final ViewNode2.WindowManager windowManager;

    public final GestureDetector.OnGestureListener gestureListener;

    public final Function2 callback;

    public final Function1 secondCallback;

    public final Function1 thirdCallback;

    public SceneViewLambda(Scene scene, Environment environment, LightNode lightNode, CameraNode cameraNode, List nodes, CameraGestureDetector.CameraManipulator cameraManipulator, ViewNode2.WindowManager windowManager, GestureDetector.OnGestureListener gestureListener, Function2 callback, Function1 secondCallback, Function1 thirdCallback) {
        this.scene = scene;
        this.environment = environment;
        this.lightNode = lightNode;
        this.cameraNode = cameraNode;
        this.nodes = nodes;
        this.cameraManipulator = cameraManipulator;
        this.windowManager = windowManager;
        this.gestureListener = gestureListener;
        this.callback = callback;
        this.secondCallback = secondCallback;
        this.thirdCallback = thirdCallback;
    }

    @Override
    public final Object invoke(Object sceneView) {
        // A non-SceneView argument throws ClassCastException before SceneKt.A runs. Repeated calls
        // hand over the same node, camera and callback objects each time.
        return SceneKt.A(this.scene, this.environment, this.lightNode, this.cameraNode, this.nodes, this.cameraManipulator, this.windowManager, this.gestureListener, this.callback, this.secondCallback, this.thirdCallback, (SceneView) sceneView);
    }
}
