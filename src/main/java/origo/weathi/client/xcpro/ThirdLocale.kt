/*
 * Locale literal "en-US" for a number format, giving a period as the decimal separator.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ThirdLocale = { it: ExpressionBuilder -> it.literal("en-US") }
