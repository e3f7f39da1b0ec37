/*
 * Builds a Mapbox interpolate expression that maps the zoom level linearly onto a value from 6 at
 * zoom 1 to 16 at zoom 12. The object works as a builder block, and the nested stop objects each
 * add a zoom input followed by an output value.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object ZoomRangeInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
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
            // The value rises by 10 / 11 per zoom level, so zoom 6.5 gives 6 + 5.5 × 10 / 11 = 11.
            // Zooms below 1 stay at 6, and zooms above 12 stay at 16.
            stop(ZoomRangeStartStop)
            stop(ZoomRangeEndStop)
        }
    }

    private object ZoomRangeStartStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(1.0)
                literal(6.0)
            }
        }
    }

    private object ZoomRangeEndStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(12.0)
                literal(16.0)
            }
        }
    }
}
