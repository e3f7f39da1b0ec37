/*
 * Supplies the stop at 176, twenty units after 156, so the colour shifts more gradually here.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop176 = { it: ExpressionBuilder ->
    it.literal(176L)
    it.color(Color.parseColor("#8f4830"))
}
