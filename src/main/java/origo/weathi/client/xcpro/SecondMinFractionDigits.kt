/*
 * Forces at least one decimal in SecondNumberFormat, so a whole number 12 prints "12.0".
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val SecondMinFractionDigits = { it: ExpressionBuilder -> it.literal(1L) }
