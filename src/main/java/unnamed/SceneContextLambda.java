/*
 * Captures a complete Filament and SceneView setup, from engine, loaders, scene, view and renderer
 * to camera and light nodes, environment, collision system, window manager, gesture handlers, activity and
 * lifecycle, and replays it when called with an Android Context. The constructor copies references
 * into final fields without checks. invoke casts its argument to Context and forwards everything
 * to SceneKt.j in field order, with the Context last. Because only references are held, the same
 * engine, scene, view and renderer instances are handed over on every call.
 */
package unnamed;

import android.content.Context;

import androidx.activity.ComponentActivity;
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

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SceneContextLambda implements Function1 {

    public final Engine engine;

    public final ModelLoader modelLoader;

    public final MaterialLoader materialLoader;

    public final EnvironmentLoader environmentLoader;

    public final Scene scene;

    public final View view;

    public final Renderer renderer;

    public final CameraNode cameraNode;

    public final LightNode lightNode;

    public final Environment environment;

    public final boolean flag;

    public final CollisionSystem collisionSystem;

    public final CameraGestureDetector.CameraManipulator cameraManipulator;

    public final ViewNode2.WindowManager windowManager;

    public final GestureDetector.OnGestureListener gestureListener;

    /**
     * Forwarded untouched; this class never calls it itself, and the same holds for viewCallback.
     */
    public final Function2 callback;

    /**
     * Held by strong reference, so the activity and lifecycle stay reachable for as long as this
     * function object does.
     */
    public final ComponentActivity activity;

    public final Lifecycle lifecycle;

    public final Function1 viewCallback;

    /**
     * Values are stored as passed, and nothing here checks for null.
     */
    public SceneContextLambda(Engine engine, ModelLoader modelLoader, MaterialLoader materialLoader, EnvironmentLoader environmentLoader, Scene scene, View view, Renderer renderer, CameraNode cameraNode, LightNode lightNode, Environment environment, boolean flag, CollisionSystem collisionSystem, CameraGestureDetector.CameraManipulator cameraManipulator, ViewNode2.WindowManager windowManager, GestureDetector.OnGestureListener gestureListener, Function2 callback, ComponentActivity activity, Lifecycle lifecycle, Function1 viewCallback) {
        this.engine = engine;
        this.modelLoader = modelLoader;
        this.materialLoader = materialLoader;
        this.environmentLoader = environmentLoader;
        this.scene = scene;
        this.view = view;
        this.renderer = renderer;
        this.cameraNode = cameraNode;
        this.lightNode = lightNode;
        this.environment = environment;
        this.flag = flag;
        this.collisionSystem = collisionSystem;
        this.cameraManipulator = cameraManipulator;
        this.windowManager = windowManager;
        this.gestureListener = gestureListener;
        this.callback = callback;
        this.activity = activity;
        this.lifecycle = lifecycle;
        this.viewCallback = viewCallback;
    }

    @Override
    public final Object invoke(Object context) {
        // A non-Context argument throws ClassCastException during argument evaluation, before
        // SceneKt.j is entered; null is passed through.
        return SceneKt.j(this.engine, this.modelLoader, this.materialLoader, this.environmentLoader, this.scene, this.view, this.renderer, this.cameraNode, this.lightNode, this.environment, this.flag, this.collisionSystem, this.cameraManipulator, this.windowManager, this.gestureListener, this.callback, this.activity, this.lifecycle, this.viewCallback, (Context) context);
    }
}
