/*
 * Writes one stop pair into an expression builder, input 0.0 then output 0.0, in that order.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ZoomStopCZero : Function1<Expression.ExpressionBuilder, Unit> {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        expressionBuilder.literal(0.0)
        expressionBuilder.literal(0.0)
    }
}
