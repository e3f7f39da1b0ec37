/*
 * Builds, in order, the pieces SpeedStop concatenates: first formatted number, "/", second number
 * with one decimal, then " km", e.g. ".../12.0 km".
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val SpeedLabelConcat = { it: ExpressionBuilder ->
    it.numberFormat(WeatherMapFragment.getCalmIconExpression(), FirstNumberFormat)
    it.literal("/")
    it.numberFormat(WeatherMapFragment.getZoomExpression(), SecondNumberFormat)
    it.literal(" km")
}
