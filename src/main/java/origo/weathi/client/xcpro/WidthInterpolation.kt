/*
 * Builds a Mapbox interpolate expression that maps the zoom level linearly onto a value from 14 at
 * zoom 2 to 27 at zoom 10. The stop objects are passed as builder blocks, and each adds an input
 * zoom followed by its output value.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object WidthInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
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
            // The slope is 13 / 8 = 1.625 per zoom level, so zoom 6 gives 14 + 4 × 1.625 = 20.5.
            // At zoom 2 or below the result stays at 14.
            stop(WidthStartStop)
            stop(WidthEndStop)
        }
    }

    private object WidthStartStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(2.0)
                literal(14.0)
            }
        }
    }

    private object WidthEndStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(10.0)
                literal(27.0)
            }
        }
    }
}
