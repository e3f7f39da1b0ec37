/*
 * Supplies the lowest stop; linear interpolation clamps every "value" below 50 to this colour.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop50 = { it: ExpressionBuilder ->
    it.literal(50L)
    it.color(Color.parseColor("#c7c5c7"))
}
