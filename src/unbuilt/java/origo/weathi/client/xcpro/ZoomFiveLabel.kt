/*
 * Wraps MetersSuffixText's two parts in one concat, the output StepSpeedLabel pairs with stop 5.0.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ZoomFiveLabel : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.concat(MetersSuffixText)
    }
}
