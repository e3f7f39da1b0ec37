/*
 * Appends ZoomInterpolationWidth's first stop, zoom 1.0 to width 3.0, with the input before the
 * output.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ZoomStopNarrow : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1.0)
        builder.literal(3.0)
    }
}
