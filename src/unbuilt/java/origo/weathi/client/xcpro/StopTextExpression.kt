/*
 * Builder block that wraps KmLabelConcat's two arguments in a concat, so they yield one string
 * expression.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object StopTextExpression : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.concat(KmLabelConcat)
    }
}
