/*
 * Builder block that appends the long literal 1 to a Mapbox style expression under construction.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object MaxFractionDigitsOne : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1L)
    }
}
