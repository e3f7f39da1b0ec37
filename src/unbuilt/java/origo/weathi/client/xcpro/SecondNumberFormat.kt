/*
 * Formats the zoom-expression number in SpeedLabelConcat with exactly one decimal in en-US style,
 * e.g. 12 becomes "12.0".
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.NumberFormatBuilder

internal val SecondNumberFormat = { it: NumberFormatBuilder ->
    it.locale(SecondLocale)
    it.minFractionDigits(SecondMinFractionDigits)
    it.maxFractionDigits(SecondMaxFractionDigits)
}
