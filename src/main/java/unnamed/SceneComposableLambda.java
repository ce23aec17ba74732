/*
 * Holds every argument of a scene composable call so the call can be repeated when given a
 * Composer and an Integer. The stored values are the modifier, engine, loaders, view, renderer,
 * scene, environment, light and camera nodes, node list, collision system, window manager, gesture handling,
 * activity, lifecycle, four callbacks, and the changed and defaults ints. The constructor copies
 * references into final fields with no checks. invoke forwards them to SceneKt.Y in field order
 * and appends its own two arguments, so every call reuses the same engine, scene and view
 * instances.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.lifecycle.Lifecycle;

import com.google.android.filament.Engine;
import com.google.android.filament.Renderer;
import com.google.android.filament.Scene;
import com.google.android.filament.View;

import io.github.sceneview.SceneKt;
import io.github.sceneview.collision.CollisionSystem;
import io.github.sceneview.environment.Environment;
import io.github.sceneview.gesture.CameraGestureDetector;
import io.github.sceneview.gesture.GestureDetector;
import io.github.sceneview.loaders.EnvironmentLoader;
import io.github.sceneview.loaders.MaterialLoader;
import io.github.sceneview.loaders.ModelLoader;
import io.github.sceneview.node.CameraNode;
import io.github.sceneview.node.LightNode;
import io.github.sceneview.node.ViewNode2;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SceneComposableLambda implements Function2 {

    public final Modifier modifier;

    public final Engine engine;

    public final ModelLoader modelLoader;

    public final MaterialLoader materialLoader;

    public final EnvironmentLoader environmentLoader;

    public final View view;

    public final boolean flag;

    public final Renderer renderer;

    public final Scene scene;

    public final Environment environment;

    public final LightNode lightNode;

    public final CameraNode cameraNode;

    /**
     * A shared list reference; changes its owner makes between construction and invoke are seen by
     * SceneKt.Y.
     */
    public final List nodes;

    public final CollisionSystem collisionSystem;

    public final CameraGestureDetector.CameraManipulator cameraManipulator;

    public final ViewNode2.WindowManager windowManager;

    public final GestureDetector.OnGestureListener gestureListener;

    public final Function2 callback;

    /**
     * These are strong references, so the activity and lifecycle stay reachable for as long as
     * this object is.
     */
    public final ComponentActivity activity;

    public final Lifecycle lifecycle;

    public final Function1 secondCallback;

    public final Function1 thirdCallback;

    public final Function1 fourthCallback;

    /**
     * changed, changed1, changed2 and defaults are fixed at construction and always come before
     * the Composer and Integer given to invoke in the forwarded call.
     */
    public final int changed;

    public final int changed1;

    public final int changed2;

    public final int defaults;

    /**
     * Values are stored exactly as passed, and nothing here checks for null.
     */
    public SceneComposableLambda(Modifier modifier, Engine engine, ModelLoader modelLoader, MaterialLoader materialLoader, EnvironmentLoader environmentLoader, View view, boolean flag, Renderer renderer, Scene scene, Environment environment, LightNode lightNode, CameraNode cameraNode, List nodes, CollisionSystem collisionSystem, CameraGestureDetector.CameraManipulator cameraManipulator, ViewNode2.WindowManager windowManager, GestureDetector.OnGestureListener gestureListener, Function2 callback, ComponentActivity activity, Lifecycle lifecycle, Function1 secondCallback, Function1 thirdCallback, Function1 fourthCallback, int changed, int changed1, int changed2, int defaults) {
        this.modifier = modifier;
        this.engine = engine;
        this.modelLoader = modelLoader;
        this.materialLoader = materialLoader;
        this.environmentLoader = environmentLoader;
        this.view = view;
        this.flag = flag;
        this.renderer = renderer;
        this.scene = scene;
        this.environment = environment;
        this.lightNode = lightNode;
        this.cameraNode = cameraNode;
        this.nodes = nodes;
        this.collisionSystem = collisionSystem;
        this.cameraManipulator = cameraManipulator;
        this.windowManager = windowManager;
        this.gestureListener = gestureListener;
        this.callback = callback;
        this.activity = activity;
        this.lifecycle = lifecycle;
        this.secondCallback = secondCallback;
        this.thirdCallback = thirdCallback;
        this.fourthCallback = fourthCallback;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArgument) {
        // composer must be a Composer and changedArgument an Integer, or ClassCastException is
        // thrown before SceneKt.Y is entered. Example: invoke(c, 0) ends the call with changed,
        // changed1, changed2, defaults, c and 0.
        return SceneKt.Y(this.modifier, this.engine, this.modelLoader, this.materialLoader, this.environmentLoader, this.view, this.flag, this.renderer, this.scene, this.environment, this.lightNode, this.cameraNode, this.nodes, this.collisionSystem, this.cameraManipulator, this.windowManager, this.gestureListener, this.callback, this.activity, this.lifecycle, this.secondCallback, this.thirdCallback, this.fourthCallback, this.changed, this.changed1, this.changed2, this.defaults, (Composer) composer, (Integer) changedArgument);
    }
}
