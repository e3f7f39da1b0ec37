// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.layers), a renderer not served here.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/**
 * A style layer. Each setter stores its value in properties under the style property name
 * (e.g. "visibility", "source-layer", "text-field"), so the value can be read back.
 */
abstract class Layer(val layerId: String, val sourceId: String) {
    val properties = LinkedHashMap<String, Any>()

    val visibility: Visibility?
        get() = properties["visibility"] as Visibility?

    fun visibility(visibility: Visibility) = set("visibility", visibility)
    fun sourceLayer(sourceLayer: String) = set("source-layer", sourceLayer)
    fun minZoom(minZoom: Double) = set("minzoom", minZoom)
    fun maxZoom(maxZoom: Double) = set("maxzoom", maxZoom)

    /**
     * SDK setters return the layer; these return Unit.
     */
    protected fun set(name: String, value: Any) {
        properties[name] = value
    }
}

/** The anchor layer belongs to the base style, which the stand-in does not hold; it is ignored. */
fun Style.addLayerAbove(layer: Layer, above: String?) {
    layers[layer.layerId] = layer
}

/**
 * The below anchor is ignored too; the SDK inserts the layer under it.
 */
fun Style.addLayerBelow(layer: Layer, below: String?) {
    layers[layer.layerId] = layer
}

fun Style.getLayer(layerId: String): Layer? = layers[layerId]
