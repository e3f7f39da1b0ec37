/*
 * Label SpeedStep uses from zoom 8 up: the joined SpeedLabelConcat text.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val SpeedStop = { it: ExpressionBuilder ->
    it.concat(SpeedLabelConcat)
}
