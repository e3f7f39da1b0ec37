// Stand-in for the Mapbox Maps SDK (com.mapbox.maps), a renderer not served here.
package com.mapbox.maps

import com.mapbox.maps.extension.style.StyleContract
import com.mapbox.maps.extension.style.layers.Layer

/**
 * A loaded style: its URI and the sources and layers added to it, by id, as the objects the app
 * built (so their class and the properties set on them can be read back).
 */
class Style(val styleURI: String) {
    /**
     * The SDK's Style has no such public maps of app objects.
     */
    val sources = LinkedHashMap<String, StyleContract.StyleSourceExtension>()
    val layers = LinkedHashMap<String, Layer>()

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    companion object {
        const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v12"
    }
}
