/*
 * Supplies the stop at 116; ColorInterpolation blends linearly between this and its neighbouring
 * stops.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop116 = { it: ExpressionBuilder ->
    it.literal(116L)
    it.color(Color.parseColor("#3644fd"))
}
