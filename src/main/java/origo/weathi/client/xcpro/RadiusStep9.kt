/*
 * Appends the single output 9, which ZoomStepRadius uses from zoom 6.5 until zoom 7.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object RadiusStep9 : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(9.0)
    }
}
