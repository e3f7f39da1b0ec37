/*
 * Emits get("v") twice; inside SumOfSquaredComponents' product call, v=4 becomes 4*4=16.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SquaredVComponent : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("v")
        builder.get("v")
    }
}
