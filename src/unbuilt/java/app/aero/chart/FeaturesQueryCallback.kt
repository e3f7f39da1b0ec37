/*
 * Adapts a map feature query to WeatherMapFragment.filterExpression: the constructor captures the
 * fragment, nine points, resultRef and a GridCell, and run passes them all, plus the query's
 * Expected result, to that static method, so this class keeps no state of its own.
 */
package app.aero.chart

import com.mapbox.bindgen.Expected
import com.mapbox.maps.QueriedFeature

import kotlin.jvm.internal.u_2

import origo.weathi.client.xcpro.WeatherMapFragment

class FeaturesQueryCallback(
    val handler: WeatherMapFragment,
    val pointB: com.mapbox.geojson.Point,
    val pointC: com.mapbox.geojson.Point,
    val pointD: com.mapbox.geojson.Point,
    val pointE: com.mapbox.geojson.Point,
    val pointF: com.mapbox.geojson.Point,
    val resultRef: u_2,
    val pointH: com.mapbox.geojson.Point,
    val pointI: com.mapbox.geojson.Point,
    val pointJ: com.mapbox.geojson.Point,
    val pointK: com.mapbox.geojson.Point,
    val callback: app.astro.GridCell
) : com.mapbox.maps.QueryFeaturesCallback {
    /**
     * The Expected value, either an error string or the queried features, is passed through
     * unexamined, after the captured values in constructor order.
     */
    override fun run(expected: Expected<String, List<QueriedFeature>>) =
        WeatherMapFragment.filterExpression(
            handler,
            pointB,
            pointC,
            pointD,
            pointE,
            pointF,
            resultRef,
            pointH,
            pointI,
            pointJ,
            pointK,
            callback,
            expected
        )
}
