// Stand-in for the Mapbox Maps SDK (com.mapbox.maps), a renderer not served here.
package com.mapbox.maps

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.StyleContract

/**
 * Keeps the camera and the loaded style. loadStyle binds the style's sources and layers and calls
 * back at once; until then style is null.
 */
class MapboxMap {
    var style: Style? = null
        private set
    var cameraState = CameraState(null, 0.0, 0.0)
        private set

    /** Only the values the options carry change, as with the SDK. */
    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = CameraState(
            cameraOptions.center ?: cameraState.center,
            cameraOptions.zoom ?: cameraState.zoom,
            cameraOptions.bearing ?: cameraState.bearing,
        )
    }

    fun loadStyle(styleExtension: StyleContract.StyleExtension, onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = Style(styleExtension.style)
        styleExtension.sources.forEach { loaded.sources[it.sourceId] = it }
        styleExtension.layers.forEach { loaded.layers[it.layerId] = it }
        style = loaded
        // The SDK calls back after an asynchronous load; here it calls back before returning.
        onStyleLoaded.onStyleLoaded(loaded)
    }

    /** Web Mercator pixel at 512 px per world at zoom 0, relative to the camera centre. */
    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val scale = 512.0 * Math.pow(2.0, cameraState.zoom)
        fun x(p: Point) = (p.longitude() + 180.0) / 360.0 * scale
        fun y(p: Point) = (1.0 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.latitude()) / 2)) / Math.PI) / 2.0 * scale
        // Unlike the SDK, bearing is ignored and the origin is not the view's top-left.
        val centre = cameraState.center ?: return ScreenCoordinate(x(coordinate), y(coordinate))
        return ScreenCoordinate(x(coordinate) - x(centre), y(coordinate) - y(centre))
    }
}
