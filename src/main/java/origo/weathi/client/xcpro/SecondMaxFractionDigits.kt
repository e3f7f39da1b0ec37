/*
 * Caps SecondNumberFormat at one decimal; with the minimum also one, output always has one.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val SecondMaxFractionDigits = { it: ExpressionBuilder -> it.literal(1L) }
