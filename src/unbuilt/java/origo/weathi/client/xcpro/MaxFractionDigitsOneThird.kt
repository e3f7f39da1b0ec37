/*
 * A singleton function object whose invoke appends the Long literal 1 to the given expression
 * builder and returns Unit.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MaxFractionDigitsOneThird : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        // Caps the value at one decimal, so 2.46 renders as 2.5.
        builder.literal(1L)
    }
}
