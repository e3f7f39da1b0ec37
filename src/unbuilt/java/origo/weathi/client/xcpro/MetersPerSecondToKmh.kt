/*
 * Supplies 3.6 and then sqrt(u*u + v*v) as two arguments to the enclosing expression; for u=3 and
 * v=4 the root is 5.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MetersPerSecondToKmh : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(3.6)
        builder.sqrt(SqrtOfComponentSum)
    }
}
