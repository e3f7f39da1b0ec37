/*
 * Appends the single output 0.65, which ZoomStepOpacity uses from zoom 8 until zoom 9.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object OpacityStop065 : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(0.65)
    }
}
