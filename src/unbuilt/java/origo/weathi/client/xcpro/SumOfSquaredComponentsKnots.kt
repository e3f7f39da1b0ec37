/*
 * Emits product(u, u) and product(v, v) from the Knots components as the two operands of
 * SqrtOfComponentSumKnots' sum.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SumOfSquaredComponentsKnots : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.product(SquaredUComponentKnots)
        builder.product(SquaredVComponentKnots)
    }
}
