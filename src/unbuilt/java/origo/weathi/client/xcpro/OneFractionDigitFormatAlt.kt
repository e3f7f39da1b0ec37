/*
 * Sets the locale to en-US and both the minimum and maximum fraction digits to 1, so 2 shows as
 * 2.0 and 2.36 as 2.4.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object OneFractionDigitFormatAlt : Function1<Expression.NumberFormatBuilder, Unit> {

    override fun invoke(builder: Expression.NumberFormatBuilder) {
        builder.locale(EnUsLocale)
        builder.minFractionDigits(MinFractionDigitsOneAlt)
        builder.maxFractionDigits(MaxFractionDigitsOneAlt)
    }
}
