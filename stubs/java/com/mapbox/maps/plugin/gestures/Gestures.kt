// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.plugin.gestures), a renderer not served here.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import java.util.WeakHashMap

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

/** Keeps the focal point and the move listeners; a test calls the listeners to play a pan. */
class GesturesPlugin {
    var focalPoint: ScreenCoordinate? = null
    val moveListeners = mutableListOf<OnMoveListener>()

    fun addOnMoveListener(listener: OnMoveListener) {
        moveListeners.add(listener)
    }
}

private val plugins = WeakHashMap<MapView, GesturesPlugin>()

val MapView.gestures: GesturesPlugin
    get() = plugins.getOrPut(this) { GesturesPlugin() }
