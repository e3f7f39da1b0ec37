/*
 * Supplies the sum operand for the sqrt call in MetersPerSecondToKnots, built by
 * SumOfSquaredComponentsKnots.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SqrtOfComponentSumKnots : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.sum(SumOfSquaredComponentsKnots)
    }
}
