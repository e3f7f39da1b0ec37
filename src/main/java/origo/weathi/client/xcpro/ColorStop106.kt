/*
 * Supplies the interpolation stop pairing "value" 106 with its colour in ColorInterpolation's
 * linear ramp.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop106 = { it: ExpressionBuilder ->
    it.literal(106L)
    it.color(Color.parseColor("#c045e3"))
}
