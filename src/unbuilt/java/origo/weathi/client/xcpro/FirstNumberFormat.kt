/*
 * Formats the first number in SpeedLabelConcat using FirstLocale and fraction-digit bounds;
 * minimum should not exceed maximum.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.NumberFormatBuilder

internal val FirstNumberFormat = { it: NumberFormatBuilder ->
    it.locale(FirstLocale)
    it.minFractionDigits(MinFractionDigitsOne)
    it.maxFractionDigits(MaxFractionDigitsOne)
}
