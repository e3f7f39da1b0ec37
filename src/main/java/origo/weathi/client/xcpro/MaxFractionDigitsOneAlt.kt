/*
 * Emits the long literal 1, which OneFractionDigitFormatAlt passes as its maximum fraction digits.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MaxFractionDigitsOneAlt : Function1<Expression.ExpressionBuilder, Unit> {

    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(1L)
    }
}
