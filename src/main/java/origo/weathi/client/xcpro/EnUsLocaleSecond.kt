/*
 * Emits the string literal en-US; OneFractionDigitFormatSecond passes it as its number-format
 * locale.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object EnUsLocaleSecond : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("en-US")
    }
}
