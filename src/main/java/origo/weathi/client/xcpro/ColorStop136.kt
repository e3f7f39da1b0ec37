/*
 * Supplies the stop at 136 in ColorInterpolation, which lists stops in ascending order as
 * interpolation requires.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop136 = { it: ExpressionBuilder ->
    it.literal(136L)
    it.color(Color.parseColor("#f7e624"))
}
