/*
 * Wraps SlashMetersText's four parts in one concat, the output StepSpeedLabel pairs with stop 8.0.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ZoomEightLabel : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.concat(SlashMetersText)
    }
}
