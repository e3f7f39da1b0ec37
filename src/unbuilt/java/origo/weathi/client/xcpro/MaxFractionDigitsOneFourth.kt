/*
 * Supplies literal 1 as a maximum fraction-digit bound for a number-format builder.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val MaxFractionDigitsOneFourth = { it: ExpressionBuilder -> it.literal(1L) }
