/*
 * Sets a GeoJSON source to load from the given URL, unclustered, with its maximum source zoom at
 * 14.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

private class UnclusteredGeoJsonSourceUrl(
    private val url: String
) : Function1<GeoJsonSource.Builder, Unit> {
    override fun invoke(builder: GeoJsonSource.Builder) {
        builder.url(url)
        builder.cluster(false)
        builder.maxzoom(14)
    }
}
