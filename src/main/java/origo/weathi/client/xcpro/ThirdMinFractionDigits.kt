/*
 * Literal 1 used as a minimum fraction-digit bound; whole numbers gain a trailing ".0".
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ThirdMinFractionDigits = { it: ExpressionBuilder -> it.literal(1L) }
