/*
 * Locale literal for SecondNumberFormat, so decimals use a period regardless of the device locale.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val SecondLocale = { it: ExpressionBuilder -> it.literal("en-US") }
