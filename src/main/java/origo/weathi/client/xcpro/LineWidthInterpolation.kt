/*
 * Builds a Mapbox interpolate expression that maps the map's zoom level linearly onto a width
 * growing from 3 at zoom 1 to 80 at zoom 11. The object is handed over as a builder block, and
 * each private stop object supplies one input/output pair.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object LineWidthInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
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
            // The value rises by 7.7 per zoom level, so zoom 6 gives 3 + 5 × 7.7 = 41.5. Below
            // zoom 1 it stays at 3, and above zoom 11 it stays at 80.
            stop(LineWidthStartStop)
            stop(LineWidthEndStop)
        }
    }

    private object LineWidthStartStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(1.0)
                literal(3.0)
            }
        }
    }

    private object LineWidthEndStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(11L)
                literal(80.0)
            }
        }
    }
}
