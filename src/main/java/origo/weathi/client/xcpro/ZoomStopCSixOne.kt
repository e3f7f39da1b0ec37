/*
 * Writes one stop pair into an expression builder, input 6.01 then output 8.0, in that order.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ZoomStopCSixOne : Function1<Expression.ExpressionBuilder, Unit> {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        expressionBuilder.literal(6.01)
        expressionBuilder.literal(8.0)
    }
}
