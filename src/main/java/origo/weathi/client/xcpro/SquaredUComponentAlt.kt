/*
 * Emits the feature property u twice, which gives u squared when invoked as product arguments.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SquaredUComponentAlt : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("u")
        builder.get("u")
    }
}
