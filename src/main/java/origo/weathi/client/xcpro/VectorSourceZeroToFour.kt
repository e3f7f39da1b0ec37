/*
 * Configures a vector source from a single tile URL, limited to zoom levels 0 through 4. Tiles
 * above level 4 are not requested; the map reuses the level 4 tiles when zoomed in further.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.sources.generated.VectorSource

internal class VectorSourceZeroToFour(private val tileUrl: String) : (VectorSource.Builder) -> Unit {

    override fun invoke(builder: VectorSource.Builder) =
        builder.configure()

    private fun VectorSource.Builder.configure() {
        tiles(listOf(tileUrl))
        minzoom(0L)
        maxzoom(4L)
    }
}
