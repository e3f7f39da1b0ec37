/*
 * Configures a number format by passing NestedLocaleEnUs as the locale, then MinFractionDigitsOne
 * and MaxFractionDigitsOne as the minimum and maximum fraction digits.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object OneFractionDigitFormat : Function1<Expression.NumberFormatBuilder, Unit> {

    override fun invoke(builder: Expression.NumberFormatBuilder) {
        builder.locale(NestedLocaleEnUs)
        builder.minFractionDigits(MinFractionDigitsOne)
        builder.maxFractionDigits(MaxFractionDigitsOne)
    }
}
