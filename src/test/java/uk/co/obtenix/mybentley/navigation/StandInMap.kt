/*
 * Plain stand-in for Google's map renderer, which Robolectric cannot run (the real MapView needs
 * Google Play services). StandInMapView shadows MapView: its lifecycle calls do nothing and
 * getMapAsync hands the app's ready callback a real GoogleMap whose delegate is a StandInMap.
 * StandInMap keeps what the app sets on the map (camera, map type, traffic layer, markers with
 * their tags, listeners) and can fire the listeners the way a user's gestures would. The delegate
 * interfaces are answered through dynamic proxies; the obfuscated marker members are those of
 * play-services-maps 19.2.0.
 */
package uk.co.obtenix.mybentley.navigation

import android.os.Bundle
import android.os.Handler
import android.os.IInterface
import android.os.Looper
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Lets Robolectric run screens that hold a MapView. The shadow turns the view's lifecycle calls
 * into no-ops, and on getMapAsync it builds a StandInMap and hands that map's GoogleMap to the
 * app's ready callback. StandInMap answers every delegate call through dynamic proxies and records
 * what the app sets: camera, map type, traffic, markers and any listener passed to a "setOn…"
 * call. Tests read that state through StandInMap.current and drive the app with fire or tapMarker.
 */
@Implements(MapView::class)
class StandInMapView : ShadowViewGroup() {

    @Implementation
    fun onCreate(savedInstanceState: Bundle?) {}

    @Implementation
    fun onStart() {}

    @Implementation
    fun onResume() {}

    @Implementation
    fun onPause() {}

    @Implementation
    fun onStop() {}

    @Implementation
    fun onDestroy() {}

    @Implementation
    fun onLowMemory() {}

    @Implementation
    fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Each call makes a new map and replaces current. The callback is posted rather than run
     * inline, so the app gets its map only when the main looper runs. While heldReady is set, the
     * runnable waits in that list until the test runs it.
     */
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        val map = StandInMap()
        StandInMap.current = map
        val ready = Runnable { callback.onMapReady(map.googleMap) }
        StandInMap.heldReady?.add(ready) ?: Handler(Looper.getMainLooper()).post(ready)
    }
}

/**
 * One map's state. Every GoogleMap method reaches onMapCall through the proxied delegate in
 * googleMap.
 */
class StandInMap {

    /**
     * Removed markers are only flagged and stay in markers, so the index used for a marker's id
     * and for equality stays the same for each marker.
     */
    class Marker(var position: LatLng) {
        var tagWrapper: IObjectWrapper? = null
        /**
         * Unwraps the object the app set, so tests can match it by identity, as tapMarker does.
         */
        val tag: Any? get() = tagWrapper?.let { ObjectWrapper.unwrap(it) }
        var removed = false
        /**
         * Set by addMarker right after construction. The click listener receives this delegate, so
         * fire passes it to that listener.
         */
        lateinit var delegate: Any
    }

    var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    var mapType = GoogleMap.MAP_TYPE_NORMAL
    var trafficEnabled = false
    val markers = mutableListOf<Marker>()
    /**
     * Keyed by setter name, for example "setOnCameraIdleListener", and holding the listener's
     * interface type and the app's listener. A later set replaces the earlier one.
     */
    private val listeners = mutableMapOf<String, Pair<Class<*>, Any>>()

    val googleMap = GoogleMap(proxy(IGoogleMapDelegate::class.java) { method, args -> onMapCall(method, args) })

    /**
     * The factories are static. A camera update becomes a wrapper of its factory method's name and
     * arguments, so newLatLngZoom(p, 15f) arrives in onMapCall as ("newLatLngZoom", [p, 15f]). A
     * bitmap descriptor wraps its first argument.
     */
    init {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { method, args ->
            ObjectWrapper.wrap(Pair(method.name, args?.toList().orEmpty()))
        })
        BitmapDescriptorFactory.zza(proxy(zzk::class.java) { _, args -> ObjectWrapper.wrap(args?.firstOrNull() ?: Unit) })
    }

    /**
     * Markers the app removed are left out, so a tap can reach only a marker that is still shown.
     */
    val visibleMarkers get() = markers.filter { !it.removed }

    /** Fires the listener the app set through [setter] (e.g. "setOnCameraIdleListener") with [args]. */
    fun fire(setter: String, vararg args: Any?): Any? {
        // Returns null when the app never set that listener. The method picked is the first one,
        // other than asBinder, whose parameter count matches args; the camera-idle listener, for
        // example, is called with none.
        val (type, listener) = listeners[setter] ?: return null
        val method = type.methods.first { it.name != "asBinder" && it.parameterCount == args.size }
        return method.invoke(listener, *args)
    }

    /** A user's tap on the marker of [tag]. */
    fun tapMarker(tag: Any) = fire("setOnMarkerClickListener", visibleMarkers.first { it.tag === tag }.delegate)

    /**
     * Calls with no case here fall back to default, after any "setOn…" call with one non-null
     * argument is recorded.
     */
    private fun onMapCall(method: Method, args: Array<Any?>?): Any? = when (method.name) {
        "getCameraPosition" -> camera
        "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> {
            // Moves take effect at once, animated or not, and fire the idle listener
            // synchronously; any callback argument is not called.
            val (name, values) = ObjectWrapper.unwrap(args!![0] as IObjectWrapper) as Pair<*, *>
            camera = move(name as String, values as List<*>)
            fire("setOnCameraIdleListener")
            null
        }
        "getMapType" -> mapType
        "setMapType" -> { mapType = args!![0] as Int; null }
        "isTrafficEnabled" -> trafficEnabled
        "setTrafficEnabled" -> { trafficEnabled = args!![0] as Boolean; null }
        "getMaxZoomLevel" -> 21f
        "getMinZoomLevel" -> 2f
        "addMarker" -> Marker((args!![0] as MarkerOptions).position).let { marker ->
            markers.add(marker)
            // The proxy's interface comes from addMarker's declared return type, so it is the type
            // GoogleMap expects.
            marker.delegate = proxy(method.returnType) { m, a -> onMarkerCall(marker, m, a) }
            marker.delegate
        }
        else -> {
            if (method.name.startsWith("setOn") && args?.size == 1 && args[0] != null) {
                listeners[method.name] = method.parameterTypes[0] to args[0]!!
            }
            default(method)
        }
    }

    /**
     * Builds the new position from the recorded camera. zoomIn at zoom 2 gives zoom 3 with the
     * same target, tilt and bearing. Bounds move the target to their centre and keep the zoom.
     * Unknown names leave the camera unchanged.
     */
    private fun move(name: String, values: List<*>): CameraPosition = when (name) {
        "newCameraPosition" -> values[0] as CameraPosition
        "newLatLng" -> CameraPosition(values[0] as LatLng, camera.zoom, camera.tilt, camera.bearing)
        "newLatLngZoom" -> CameraPosition(values[0] as LatLng, values[1] as Float, camera.tilt, camera.bearing)
        "newLatLngBounds", "newLatLngBoundsWithSize" ->
            CameraPosition((values[0] as LatLngBounds).center, camera.zoom, camera.tilt, camera.bearing)
        "zoomTo" -> CameraPosition(camera.target, values[0] as Float, camera.tilt, camera.bearing)
        "zoomIn" -> CameraPosition(camera.target, camera.zoom + 1, camera.tilt, camera.bearing)
        "zoomOut" -> CameraPosition(camera.target, camera.zoom - 1, camera.tilt, camera.bearing)
        else -> camera
    }

    // play-services-maps 19.2.0 marker delegate: zzj/zzw position, zzi/zzz tag, zzo remove, zzk id.
    private fun onMarkerCall(marker: Marker, method: Method, args: Array<Any?>?): Any? = when (method.name) {
        "zzj" -> marker.position
        "zzw" -> { marker.position = args!![0] as LatLng; null }
        "zzi" -> marker.tagWrapper
        "zzz" -> { marker.tagWrapper = args!![0] as IObjectWrapper; null }
        "zzo" -> { marker.removed = true; null }
        "zzk" -> "marker${markers.indexOf(marker)}"
        "zzE" -> args!![0] === marker.delegate
        "zzg" -> markers.indexOf(marker)
        else -> default(method)
    }

    companion object {
        /**
         * The map from the most recent getMapAsync.
         */
        var current: StandInMap? = null

        /** While set, the maps' ready callbacks wait here (a map still loading) until the test runs them. */
        var heldReady: MutableList<Runnable>? = null

        /**
         * equals, hashCode and toString with their usual parameters are answered by identity, so
         * proxies compare and hash like distinct objects. Overloads with other parameter counts go
         * to answer. asBinder gives null.
         */
        private fun <T> proxy(type: Class<T>, answer: (Method, Array<Any?>?) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                when (method.name) {
                    "equals" -> if (method.parameterCount == 1) self === args!![0] else answer(method, args)
                    "hashCode" -> if (method.parameterCount == 0) System.identityHashCode(self) else answer(method, args)
                    "toString" -> if (method.parameterCount == 0) "StandIn(${type.simpleName})" else answer(method, args)
                    "asBinder" -> null
                    else -> answer(method, args)
                }
            })

        /** Plain answers: nothing for void, zero or false, a wrapper of nothing, another stand-in delegate. */
        private fun default(method: Method): Any? {
            // For a delegate method that returns an IInterface, this gives a fresh proxy whose
            // calls also get these defaults, so chained calls get a non-null object. Object return
            // types other than IObjectWrapper get null.
            val type = method.returnType
            return when {
                type == Void.TYPE -> null
                type == java.lang.Boolean.TYPE -> false
                type == Integer.TYPE -> 0
                type == java.lang.Float.TYPE -> 0f
                type == java.lang.Double.TYPE -> 0.0
                type == java.lang.Long.TYPE -> 0L
                type == IObjectWrapper::class.java -> ObjectWrapper.wrap(Unit)
                type.isInterface && IInterface::class.java.isAssignableFrom(type) -> proxy(type) { m, _ -> default(m) }
                else -> null
            }
        }
    }
}
