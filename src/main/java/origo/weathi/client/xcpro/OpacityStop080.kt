/*
 * Appends the single output 0.8, which ZoomStepOpacity uses from zoom 9 until zoom 10.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object OpacityStop080 : (Expression.ExpressionBuilder) -> Unit {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(0.8)
    }
}
