/*
 * Literal 1 used as a maximum fraction-digit bound; longer decimals are rounded to one place.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ThirdMaxFractionDigits = { it: ExpressionBuilder -> it.literal(1L) }
