/*
 * Builder block with the same effect as EnUsLocaleLiteral: it appends the literal "en-US" to an
 * expression.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object SecondEnUsLocaleLiteral : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("en-US")
    }
}
