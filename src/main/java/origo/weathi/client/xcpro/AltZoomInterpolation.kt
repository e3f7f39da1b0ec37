/*
 * Builds a Mapbox interpolate expression that maps the map's zoom level linearly onto a value
 * rising from 1.7 to 3.3. The object is passed as a builder block, and each stop object adds its
 * input zoom and then its output value.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object AltZoomInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
    override fun invoke(interpolatorDsl: Expression.InterpolatorBuilder) {
        configureInterpolation(interpolatorDsl)
    }

    /**
     * This function creates a zoom-linear interpolation based on predefined zoom levels and values.
     */
    private fun configureInterpolation(interpolatorDsl: Expression.InterpolatorBuilder) {
        interpolatorDsl.apply {
            linear()
            zoom()
            // Stops must be in ascending zoom order. Zoom 6.5 is halfway from 1 to 12, so it gives
            // 1.7 + 0.5 × 1.6 = 2.5; zooms outside 1 to 12 keep the end values.
            stop(AltZoomStartStop)
            stop(AltZoomEndStop)
        }
    }

    private object AltZoomStartStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(1.0)
                literal(1.7)
            }
        }
    }

    private object AltZoomEndStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(12L)
                literal(3.3)
            }
        }
    }

}
