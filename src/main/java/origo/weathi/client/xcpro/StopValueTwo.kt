/*
 * Appends ZoomInterpolation's last stop as an input–output pair: zoom 12.0 maps to output 3.3.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object StopValueTwo : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(12.0)
        builder.literal(3.3)
    }
}
