/*
 * Appends ZoomInterpolationWidth's last stop, zoom 11.0 to width 70.0, with the input before the
 * output.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ZoomStopWide : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(11.0)
        builder.literal(70.0)
    }
}
