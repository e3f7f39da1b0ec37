/*
 * Writes one stop pair into an expression builder, input first: at input 6.0 the output is 0.0.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ZoomStopCSix : Function1<Expression.ExpressionBuilder, Unit> {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        expressionBuilder.literal(6.0)
        expressionBuilder.literal(0.0)
    }
}
