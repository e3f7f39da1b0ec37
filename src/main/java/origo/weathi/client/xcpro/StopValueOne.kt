/*
 * Appends ZoomInterpolation's first stop as an input–output pair: zoom 1.0 maps to output 1.7.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object StopValueOne : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1.0)
        builder.literal(1.7)
    }
}
