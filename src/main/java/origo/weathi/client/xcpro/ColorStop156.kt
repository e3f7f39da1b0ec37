/*
 * Supplies the stop at 156; a value of 151 gets roughly the midpoint of 146's and 156's colours.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop156 = { it: ExpressionBuilder ->
    it.literal(156L)
    it.color(Color.parseColor("#c84c49"))
}
