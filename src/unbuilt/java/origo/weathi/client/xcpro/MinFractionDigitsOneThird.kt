/*
 * Same body as MaxFractionDigitsOneThird: a singleton whose invoke appends the Long literal 1 to
 * the given builder.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MinFractionDigitsOneThird : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        // A Long literal; with the max also 1, 2 renders as 2.0.
        builder.literal(1L)
    }
}
