/*
 * Lays out step-style arguments: zoom as input, an empty-string default, then outputs at stops 5.0
 * and 8.0; under a step, zoom 6 picks ZoomFiveLabel.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object StepSpeedLabel : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal("")
        builder.stop(5.0, ZoomFiveLabel)
        builder.stop(8.0, ZoomEightLabel)
    }
}
