/*
 * Builder block that appends the single string literal "en-US" to a Mapbox style expression.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object EnUsLocaleLiteral : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("en-US")
    }
}
