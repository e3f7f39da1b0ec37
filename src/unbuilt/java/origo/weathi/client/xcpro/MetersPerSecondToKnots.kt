/*
 * Supplies 1.9438 and then the square root of the sum built by SqrtOfComponentSumKnots, the same u
 * and v magnitude but from the Knots chain.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MetersPerSecondToKnots : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1.9438)
        builder.sqrt(SqrtOfComponentSumKnots)
    }
}
