/*
 * Appends output 11 for ZoomStepRadius's stop at zoom 12, the same value as the stop before it.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object RadiusStep11Alt : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(11.0)
    }
}
