/*
 * Supplies literal 1 as a minimum fraction-digit bound for a number-format builder.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val MinFractionDigitsOneFourth = { it: ExpressionBuilder -> it.literal(1L) }
