/*
 * Same setup as the Alt format: en-US locale, at least and at most one fraction digit; it formats
 * the second number in SlashMetersText.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object OneFractionDigitFormatSecond : Function1<Expression.NumberFormatBuilder, Unit> {

    override fun invoke(builder: Expression.NumberFormatBuilder) {
        builder.locale(EnUsLocaleSecond)
        builder.minFractionDigits(MinFractionDigitsOneSecond)
        builder.maxFractionDigits(MaxFractionDigitsOneSecond)
    }
}
