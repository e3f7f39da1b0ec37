/*
 * Writes two operands into an expression builder in order: the constant 1.0, then the feature's
 * "g" property.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ProductGetExpression : Function1<Expression.ExpressionBuilder, Unit> {
    override fun invoke(expressionBuilder: Expression.ExpressionBuilder) {
        expressionBuilder.literal(1.0)
        expressionBuilder.get("g")
    }
}
