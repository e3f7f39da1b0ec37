/*
 * Emits the long literal 1, which OneFractionDigitFormatSecond passes as its minimum fraction
 * digits.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MinFractionDigitsOneSecond : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1L)
    }
}
