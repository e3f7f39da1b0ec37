/*
 * Builds a linear zoom curve for an interpolate builder: the output stays 0 up to zoom 5.2, jumps
 * to 0.5 by zoom 5.21, then climbs to 1 at zoom 10 and holds there. Each nested object writes one
 * stop as an input literal followed by its output literal. applyZoomStops adds the stops in
 * ascending input order, after the type and the zoom input.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ZoomInterpolationA : Function1<Expression.InterpolatorBuilder, Unit> {
    object ZoomStopAZero : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(0.0)
            expressionBuilder.literal(0.0)
        }
    }

    object ZoomStopAFiveTwo : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(5.2)
            expressionBuilder.literal(0.0)
        }
    }

    object ZoomStopAFiveTwoHalf : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(5.21)
            expressionBuilder.literal(0.5)
        }
    }

    object ZoomStopATen : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(10.0)
            expressionBuilder.literal(1.0)
        }
    }

    override fun invoke(interpolatorBuilder: Expression.InterpolatorBuilder) {
        applyZoomStops(interpolatorBuilder)
    }

    private fun applyZoomStops(interpolatorBuilder: Expression.InterpolatorBuilder) {
        interpolatorBuilder.linear()
        interpolatorBuilder.zoom()
        interpolatorBuilder.stop(ZoomStopAZero)
        interpolatorBuilder.stop(ZoomStopAFiveTwo)
        // The 0.01 gap between this stop and the one before it makes a near step. At zoom 7.605,
        // midway from 5.21 to 10, the output is 0.75.
        interpolatorBuilder.stop(ZoomStopAFiveTwoHalf)
        interpolatorBuilder.stop(ZoomStopATen)
    }
}
