/*
 * Builds a linear zoom curve for an interpolate builder that reads 0 through zoom 5.2 and 1 from
 * zoom 5.21 on, holding 1 through zoom 12 and beyond. Each nested object supplies one stop as an
 * input literal and then an output literal. applyZoomStops appends the stops in ascending input
 * order, after setting the type and the zoom input.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ZoomInterpolationB : Function1<Expression.InterpolatorBuilder, Unit> {
    object ZoomStopBZero : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(0.0)
            expressionBuilder.literal(0.0)
        }
    }

    object ZoomStopBFiveTwo : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(5.2)
            expressionBuilder.literal(0.0)
        }
    }

    object ZoomStopBFiveTwoOne : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(5.21)
            expressionBuilder.literal(1.0)
        }
    }

    object ZoomStopBTwelve : Function1<Expression.ExpressionBuilder, Unit> {
        override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
            expressionBuilder.literal(12.0)
            expressionBuilder.literal(1.0)
        }
    }

    override fun invoke(interpolatorBuilder: Expression.InterpolatorBuilder) {
        applyZoomStops(interpolatorBuilder)
    }

    private fun applyZoomStops(interpolatorBuilder: Expression.InterpolatorBuilder) {
        interpolatorBuilder.linear()
        interpolatorBuilder.zoom()
        interpolatorBuilder.stop(ZoomStopBZero)
        interpolatorBuilder.stop(ZoomStopBFiveTwo)
        // Inside the 0.01 step the value still interpolates: zoom 5.205 gives 0.5, so the switch
        // is nearly but not exactly instant.
        interpolatorBuilder.stop(ZoomStopBFiveTwoOne)
        interpolatorBuilder.stop(ZoomStopBTwelve)
    }
}
