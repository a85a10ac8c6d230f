// Stand-in for Google Play services' side of Google Maps (play-services-maps 19.2.0), for tests
// and the start: no renderer runs here. java.lang.reflect.Proxy fakes of the SDK's internal
// delegate interfaces are put in the SDK's static creator cache, so the real maps-compose runs:
// the map is a plain box that names its marker's point, the camera moves, and tapMap delivers
// onMapClick. It relies on 19.2.0's obfuscated names; keep that version pinned.
package com.drarador.ir.stubs

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object FakeMaps {
    /**
     * One camera is shared by every fake map and by the camera-update factory, whereas each real
     * map keeps its own camera position.
     */
    var camera: CameraPosition = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 2f)
    /** where the newest map's marker stands, or null without one */
    val marker: LatLng? get() = maps.lastOrNull()?.marker

    /** One map view: its listeners, its box and its marker; a map leaving the screen touches only its own. */
    private class FakeMap(val view: TextView) {
        val listeners = HashMap<String, Any?>()
        var marker: LatLng? = null
            set(at) {
                field = at
                view.post { view.text = at?.let { "● %.4f, %.4f".format(it.latitude, it.longitude) } ?: "نقشه" }
            }
    }
    private val maps = ArrayList<FakeMap>()
    private val nullWrapper = ObjectWrapper::class.java.getMethod("wrap", Any::class.java).invoke(null, null) as IObjectWrapper

    /**
     * Calls that no handler claims do nothing and answer zero, false, an empty string, the shared
     * camera, a null wrapper or a further fake, whereas the real SDK would act and return live
     * state.
     */
    private fun defaultFor(m: Method, self: Any): Any? {
        val t = m.returnType
        return when {
            m.name == "asBinder" -> null
            m.name == "hashCode" -> System.identityHashCode(self)
            m.name == "toString" -> "Fake(${m.declaringClass.simpleName})"
            t == Void.TYPE -> null
            t == java.lang.Boolean.TYPE -> false
            t == Integer.TYPE -> 0
            t == java.lang.Float.TYPE -> 0f
            t == java.lang.Double.TYPE -> 0.0
            t == java.lang.Long.TYPE -> 0L
            t == String::class.java -> ""
            t == CameraPosition::class.java -> camera
            t == IObjectWrapper::class.java -> nullWrapper
            t.isInterface -> fake(t)
            else -> null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(iface: Class<T>, special: (Method, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
        Proxy.newProxyInstance(FakeMaps::class.java.classLoader, arrayOf(iface)) { self, m, a ->
            val args = a ?: emptyArray()
            if (m.name == "equals") return@newProxyInstance self === args[0]
            val r = special(m, args)
            if (r !== Unit) r else defaultFor(m, self)
        } as T

    private fun call(listener: Any?, vararg args: Any?) {
        if (listener == null) return
        val m = generateSequence<Class<*>>(listener.javaClass) { it.superclass }.flatMap { it.interfaces.asSequence() }
            .filter { it.name.startsWith("com.google.android.gms.maps.internal.") }.flatMap { it.methods.asSequence() }
            .first { it.name != "asBinder" && it.parameterCount == args.size }
        m.invoke(listener, *args)
    }

    private fun camUpdate(m: Method, a: Array<Any?>): Any? = when (m.name) {
        "newCameraPosition" -> ObjectWrapper.wrap(a[0] as CameraPosition)
        "newLatLngZoom" -> ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(a[0] as LatLng, a[1] as Float))
        "newLatLng" -> ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(a[0] as LatLng, camera.zoom))
        "zoomTo" -> ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(camera.target, a[0] as Float))
        "zoomIn" -> ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(camera.target, camera.zoom + 1))
        "zoomOut" -> ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(camera.target, camera.zoom - 1))
        "asBinder" -> null
        else -> nullWrapper
    }

    private fun apply(listeners: Map<String, Any?>, update: Any?) {
        (ObjectWrapper.unwrap<Any?>(update as IObjectWrapper) as? CameraPosition)?.let { camera = it }
        call(listeners["setOnCameraMoveStartedListener"], 1)
        call(listeners["setOnCameraMoveListener"])
        call(listeners["setOnCameraIdleListener"])
    }

    private val markerDelegate: Class<*> = IGoogleMapDelegate::class.java.getMethod("addMarker", MarkerOptions::class.java).returnType

    private fun mapCall(map: FakeMap, m: Method, a: Array<Any?>): Any? =
        when {
            // Listeners are only stored: apart from camera changes and tapMap, nothing here
            // invokes them, whereas a real map fires them on user gestures.
            m.name.startsWith("setOn") && a.size == 1 -> { map.listeners[m.name] = a[0]; null }
            m.name == "moveCamera" -> { apply(map.listeners, a[0]); null }
            // The camera is set at once, and the move-started, move and idle listeners and the
            // finish callback all run within this call, whereas a real map animates over time
            // before finishing.
            m.name.startsWith("animateCamera") -> {
                apply(map.listeners, a[0])
                // the callback's onFinish, so that CameraPositionState.animate returns
                (a.lastOrNull()?.takeIf { a.size > 1 })?.let { cb -> Class.forName("com.google.android.gms.maps.internal.zzd").getMethod("zzc").invoke(cb) }
                null
            }
            m.name == "addMarker" -> {
                map.marker = (a[0] as MarkerOptions).position
                fake(markerDelegate) { mm, ma ->
                    when {
                        mm.parameterCount == 1 && ma[0] is LatLng -> { map.marker = ma[0] as LatLng; null }
                        mm.returnType == LatLng::class.java -> map.marker
                        mm.name == "zzo" && mm.parameterCount == 0 -> { map.marker = null; null } // Marker.remove()
                        else -> Unit
                    }
                }
            }
            else -> Unit
        }

    private fun mapViewDelegate(ctx: Context): IMapViewDelegate {
        val view = TextView(ctx).apply {
            text = "نقشه"; gravity = Gravity.CENTER; setTextColor(Color.BLACK)
            setBackgroundColor(Color.rgb(170, 218, 255))
        }
        val state = FakeMap(view).also { maps += it }
        val map = fake(IGoogleMapDelegate::class.java) { m, a -> mapCall(state, m, a) }
        return fake(IMapViewDelegate::class.java) { m, a ->
            when (m.name) {
                "getView" -> ObjectWrapper.wrap(view)
                "getMap" -> map
                "getMapAsync" -> {
                    Class.forName("com.google.android.gms.maps.internal.zzat").getMethod("zzb", IGoogleMapDelegate::class.java).invoke(a[0], map)
                    null
                }
                else -> Unit
            }
        }
    }

    private val creator: Any = fake(Class.forName("com.google.android.gms.maps.internal.zzf")) { m, a ->
        when (m.returnType) {
            ICameraUpdateFactoryDelegate::class.java -> fake(ICameraUpdateFactoryDelegate::class.java, ::camUpdate)
            IMapViewDelegate::class.java -> mapViewDelegate(ObjectWrapper.unwrap<Context>(a[0] as IObjectWrapper))
            else -> Unit
        }
    }

    private fun cacheField() = Class.forName("com.google.android.gms.maps.internal.zzcc")
        .getDeclaredField("zzc").apply { isAccessible = true }

    fun install() {
        maps.clear()
        cacheField().set(null, creator)
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate::class.java, ::camUpdate))
    }

    fun uninstall() {
        cacheField().set(null, null)
        CameraUpdateFactory::class.java.getDeclaredField("zza").apply { isAccessible = true }.set(null, null)
    }

    /** what a user's tap on the newest map that listens delivers */
    fun tapMap(at: LatLng) = call(maps.lastOrNull { it.listeners["setOnMapClickListener"] != null }?.listeners?.get("setOnMapClickListener"), at)
}
