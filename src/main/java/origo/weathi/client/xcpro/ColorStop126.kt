/*
 * Supplies the stop at 126, one unit above ColorStop125, giving a near-step change across 125–126.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop126 = { it: ExpressionBuilder ->
    it.literal(126L)
    it.color(Color.parseColor("#12b9cd"))
}
