// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.plugin.locationcomponent), a renderer not served here.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import java.util.WeakHashMap

fun interface OnIndicatorBearingChangedListener {
    fun onIndicatorBearingChanged(bearing: Double)
}

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

class LocationComponentSettings {
    var enabled = false
    var puckBearingEnabled = false
}

/**
 * Keeps the puck settings and the indicator listeners. There is no location source: a test calls
 * the listeners to play a position or bearing report.
 */
class LocationComponentPlugin {
    val settings = LocationComponentSettings()
    val bearingListeners = mutableListOf<OnIndicatorBearingChangedListener>()
    val positionListeners = mutableListOf<OnIndicatorPositionChangedListener>()

    /**
     * In the SDK, setting enabled starts the location provider and puck; here it only sets the
     * field.
     */
    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
    }

    fun addOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) {
        bearingListeners.add(listener)
    }

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        positionListeners.add(listener)
    }
}

private val plugins = WeakHashMap<MapView, LocationComponentPlugin>()

val MapView.location: LocationComponentPlugin
    get() = plugins.getOrPut(this) { LocationComponentPlugin() }
