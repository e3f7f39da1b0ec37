// Stand-in for the Mapbox Maps SDK (com.mapbox.maps), a renderer not served here.
package com.mapbox.maps

import com.mapbox.geojson.Point

/** A camera change; a null value leaves that part of the camera as it is. */
class CameraOptions private constructor(val center: Point?, val zoom: Double?, val bearing: Double?) {
    /**
     * Here only center, zoom and bearing; the SDK builder also sets padding, anchor and pitch.
     */
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun build() = CameraOptions(center, zoom, bearing)
    }
}

/** The camera as the map holds it after the changes so far. */
data class CameraState(val center: Point?, val zoom: Double, val bearing: Double)

data class ScreenCoordinate(val x: Double, val y: Double)

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
annotation class MapboxExperimental
