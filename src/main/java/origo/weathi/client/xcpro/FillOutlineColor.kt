/*
 * Appends four literals, which FillLayerConfig's rgba reads as red 100, green 100, blue 100 and
 * alpha 0.4.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FillOutlineColor : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(100.0)
        builder.literal(100.0)
        builder.literal(100.0)
        builder.literal(0.4)
    }
}
