// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.sources.generated), a renderer not served here.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.maps.extension.style.StyleContract

/** Tile sources; the builders store tiles, minzoom and maxzoom in properties. Nothing is fetched. */
abstract class TileSourceBuilder<S>(private val make: (Map<String, Any>) -> S) {
    /**
     * Only tiles, minzoom and maxzoom can be set in this stub, while the SDK builders also offer
     * url and further options.
     */
    private val properties = LinkedHashMap<String, Any>()
    fun tiles(tiles: List<String>) = apply { properties["tiles"] = tiles }
    fun minzoom(minzoom: Long) = apply { properties["minzoom"] = minzoom }
    fun maxzoom(maxzoom: Long) = apply { properties["maxzoom"] = maxzoom }
    fun build() = make(properties)
}

class RasterDemSource private constructor(override val sourceId: String, val properties: Map<String, Any>) :
    StyleContract.StyleSourceExtension {
    class Builder(sourceId: String) : TileSourceBuilder<RasterDemSource>({ RasterDemSource(sourceId, it) })
}

class VectorSource private constructor(override val sourceId: String, val properties: Map<String, Any>) :
    StyleContract.StyleSourceExtension {
    class Builder(sourceId: String) : TileSourceBuilder<VectorSource>({ VectorSource(sourceId, it) })
}

fun rasterDemSource(id: String, block: RasterDemSource.Builder.() -> Unit) = RasterDemSource.Builder(id).apply(block).build()
fun vectorSource(id: String, block: VectorSource.Builder.() -> Unit) = VectorSource.Builder(id).apply(block).build()
