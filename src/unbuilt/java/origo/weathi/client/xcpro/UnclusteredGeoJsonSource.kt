/*
 * Points a GeoJSON source builder at the constructor's URL, disables point clustering and sets the
 * source's max zoom to 14.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

private class UnclusteredGeoJsonSource(
    private val url: String
) : Function1<GeoJsonSource.Builder, Unit> {
    override fun invoke(sourceBuilder: GeoJsonSource.Builder) {
        sourceBuilder.url(url)
        sourceBuilder.cluster(false)
        sourceBuilder.maxzoom(14L)
    }
}
