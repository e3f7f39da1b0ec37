package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.sources.generated.VectorSource

/**
 * Configures a vector tile source with a single tile URL and zoom levels 0 to 4.
 */
class VectorTileSource2(private val climateForecastLink: String) : Function1<VectorSource.Builder, Unit> {

    override fun invoke(vectorSource: VectorSource.Builder) {
        configureSource(vectorSource)
    }

    private fun configureSource(vectorSource: VectorSource.Builder) {
        // Only one tile URL is listed, so every tile request uses this one link.
        vectorSource.apply {
            this.tiles(listOf(climateForecastLink))
            // Tiles are requested only for zooms 0 to 4. Past zoom 4 the map scales up the level 4
            // tiles.
            this.minzoom(0L)
            this.maxzoom(4L)
        }
    }
}
