/*
 * Builder block that emits two arguments in order: a number-format of
 * WeatherMapFragment.CALM_ICON_EXPRESSION using NumberFormatSpec, then the literal " km" suffix
 * that StopTextExpression concatenates.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

object KmLabelConcat : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.numberFormat(
            WeatherMapFragment.CALM_ICON_EXPRESSION,
            NumberFormatSpec,
        )
        builder.literal(" km")
    }
}
