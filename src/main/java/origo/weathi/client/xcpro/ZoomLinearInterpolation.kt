/*
 * Builds a Mapbox interpolate expression that maps the zoom level linearly onto a value from 1.7
 * at zoom 1 to 3.3 at zoom 12. The object is used as a builder block, and its two stop objects
 * each add a zoom input and then an output.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object ZoomLinearInterpolation : Function1<Expression.InterpolatorBuilder, Unit> {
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
            // The stops must stay in ascending zoom order. Zoom 3.75 lies a quarter of the way
            // from 1 to 12, so it yields 1.7 + 0.25 × 1.6 = 2.1.
            stop(ZoomStartStop)
            stop(ZoomEndStop)
        }
    }

    private object ZoomStartStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(1.0)
                literal(1.7)
            }
        }
    }

    private object ZoomEndStop : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.apply {
                literal(12.0)
                literal(3.3)
            }
        }
    }
}
