/*
 * Emits the string literal en-US as one argument; OneFractionDigitFormatAlt passes it as its
 * locale.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object EnUsLocale : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("en-US")
    }
}
