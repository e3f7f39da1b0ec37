/*
 * Configures the number format that KmLabelConcat applies before it appends the unit.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * en-US locale with exactly one decimal, so 12 becomes "12.0".
 */
object NumberFormatSpec : (Expression.NumberFormatBuilder) -> Unit {
    override fun invoke(builder: Expression.NumberFormatBuilder) {
        builder.locale(EnUsLocaleLiteral)
        // Setting both minimum and maximum fraction digits fixes the decimal count, so values are
        // padded or rounded to one place.
        builder.minFractionDigits(MinFractionDigitsOne)
        builder.maxFractionDigits(MaxFractionDigitsOne)
    }
}
